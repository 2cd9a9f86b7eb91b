package com.ralrivia.tiendabmx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one downloaded image full size. Inicio.IMAGEN must be a valid index into
 * listaImagenesProductoElegido. Tapping the image closes the screen.
 */
public class producto_imagen extends Activity {

	ImageView img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_producto_imagen);
		
		img = (ImageView)findViewById(R.id.imgProductoDetalle);
		img.setImageBitmap(Inicio.listaImagenesProductoElegido.get(Inicio.IMAGEN));
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				cerrar();
			}
		});
	}

	public void cerrar()
	{
		finish();
	}
	
}
