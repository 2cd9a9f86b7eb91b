/*
 * Adapter for the brand list. The row count comes from listaMarcasID, and each row shows the logo
 * from listaMarcasIMG and the name from listaMarcas at the same position.
 */
package com.ralrivia.tiendabmx;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class adaptador_marcas extends BaseAdapter{

	Activity actividad;
	
	@Override
	public int getCount() {
		
		return Inicio.listaMarcasID.size();
	}

	@Override
	public Object getItem(int position) {
		
		return Inicio.listaMarcasID.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public adaptador_marcas(Activity act) {
		actividad=act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = actividad.getLayoutInflater();
		View view = inflater.inflate(R.layout.adaptador_marcas, null, true);
		
		ImageView imgMarca = (ImageView)view.findViewById(R.id.imgMarca);
		
		try{
			// Any failure here, such as no logo at this position, is ignored, and the row is shown
			// without an image.
			imgMarca.setImageBitmap(Inicio.listaMarcasIMG.get(position));
		}catch(Exception e)
		{
			
		}
		
		TextView tvMarca = (TextView)view.findViewById(R.id.tvMarcaLista);
		// listaMarcas must have an entry for every position counted from listaMarcasID, otherwise
		// get throws.
		tvMarca.setText(Inicio.listaMarcas.get(position));
		
		return view;
	}

}
