/*
 * Adapter for search results that builds each row from parallel static lists in Inicio at the same
 * position. The row count comes from listaIDProducto, so the name, brand and price lists must be
 * at least as long. Each call inflates a new row showing the name, the brand, the price in es_ES
 * format and the product image.
 */
package com.ralrivia.tiendabmx;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class adaptador_busqueda extends BaseAdapter{

	Activity actividad;
	
	@Override
	public int getCount() {
		
		return Inicio.listaIDProducto.size();
	}

	@Override
	public Object getItem(int position) {
		
		return Inicio.listaIDProducto.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public adaptador_busqueda(Activity act) {
		actividad=act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = actividad.getLayoutInflater();
		// convertView is not reused; each row is inflated anew.
		View view = inflater.inflate(R.layout.adaptador_busqueda, null, true);
		
		TextView tvNombre = (TextView)view.findViewById(R.id.tvNombreProductoBusqueda);
		tvNombre.setText(Inicio.listaNombreProducto.get(position));
		
		TextView tvMarca = (TextView)view.findViewById(R.id.tvMarcaProductoBusqueda);
		tvMarca.setText(Inicio.listaMarcaProducto.get(position));
		
		TextView tvPrecio = (TextView)view.findViewById(R.id.tvPrecioProductoBusqueda);
		NumberFormat nf = NumberFormat.getNumberInstance(new Locale("es", "ES"));
		Double precio = Double.parseDouble(Inicio.listaPrecioProducto.get(position));
		tvPrecio.setText("$ "+nf.format(precio));
		
		ImageView img = (ImageView)view.findViewById(R.id.imgProductoBusqueda);
		// When no bitmap exists at this position, get throws, the exception is logged and the row
		// is shown without an image.
		try{img.setImageBitmap(Inicio.listaImagenProducto.get(position));}
		catch(Exception e)
		{
			Log.d("EXCEPTION IMG", e.toString());
		}
		
		return view;
	}

}
