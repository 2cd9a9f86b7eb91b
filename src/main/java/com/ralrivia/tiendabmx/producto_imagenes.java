/*
 * Shows one photo of the chosen product as a pager page, and on a tap records the photo's index in
 * Inicio.IMAGEN before asking the hosting Producto to open it full size.
 */
package com.ralrivia.tiendabmx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of Producto's pager: the bitmap at its index in Inicio.listaImagenesProductoElegido.
 * Tapping it opens that photo full size.
 */
public class producto_imagenes extends Fragment {

	public static producto_imagenes newInstance(int indice) {
		producto_imagenes fragment = new producto_imagenes();
		Bundle args = new Bundle();
		// The index travels in the arguments bundle, which Android restores when it re-creates the
		// fragment.
		args.putInt("indice", indice);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final int indice = getArguments().getInt("indice");

		ImageView img = new ImageView(getActivity());
		img.setImageBitmap(Inicio.listaImagenesProductoElegido.get(indice));
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// IMAGEN is set before the call, so the full-size screen opened next finds this
				// index; the cast needs a Producto host.
				Inicio.IMAGEN = indice;
				((Producto) getActivity()).irIMGGrande();
			}
		});
		return img;
	}
}
