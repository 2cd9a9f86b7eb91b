package com.ralrivia.tiendabmx;

import android.app.Activity;
import android.os.Bundle;

/**
 * The shop's contact details, opened from Inicio.
 */
public class Contacto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacto);
	}
}
