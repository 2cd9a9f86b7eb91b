/*
 * Shows the product chosen in the shared lists of Inicio at index Inicio.POSICION, then downloads
 * each of its image URLs on a separate background task. Each finished download is appended to
 * Inicio.listaImagenesProductoElegido, and a page is added to the pager that refers to that bitmap
 * by its index in the list. Name, description, brand and price are read from parallel static lists
 * that must all hold an entry at POSICION. Back steps to the previous image page before leaving
 * the screen.
 */
package com.ralrivia.tiendabmx;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Producto extends FragmentActivity {

	TextView tvNombre, tvDescripcion, tvMarca, tvPrecio;
	ProgressBar progressBar;
	ViewPager pager = null;
	ArrayList<String> listaIMGs;
	
	Bitmap loadedImageProducto;

	MyFragmentPagerAdapter adapter;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_producto);

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyFragmentPagerAdapter(this.getSupportFragmentManager());

		progressBar = (ProgressBar) findViewById(R.id.progressBarProducto);
		tvNombre = (TextView) findViewById(R.id.tvNombreProducto);
		tvNombre.setText(Inicio.listaNombreProducto.get(Inicio.POSICION));
		tvDescripcion = (TextView) findViewById(R.id.tvDescripcionProducto);
		tvDescripcion.setText(Inicio.listaDescripcionProducto
				.get(Inicio.POSICION));
		tvMarca = (TextView) findViewById(R.id.tvMarcaProducto);
		tvMarca.setText(Inicio.listaMarcaProducto.get(Inicio.POSICION));

		tvPrecio = (TextView) findViewById(R.id.tvPrecioProducto);
		// The price string must parse as a number, or parseDouble throws inside onCreate; with the
		// es_ES format "12345.5" is shown as "$ 12.345,5".
		NumberFormat nf = NumberFormat.getNumberInstance(new Locale("es", "ES"));
		Double precio = Double.parseDouble(Inicio.listaPrecioProducto
				.get(Inicio.POSICION));
		tvPrecio.setText("$ " + nf.format(precio));
		
		// The list is shared and static, so it is emptied first; page k then shows the k-th bitmap
		// of this product, not one left over from an earlier product.
		Inicio.listaImagenesProductoElegido.clear();
		
		listaIMGs = Inicio.listaIMGProducto.get(Inicio.POSICION);
		// Each URL gets its own task, and each task contributes one bitmap and one page.
		if (networkAvailable()) {
		for(int i=0;i<listaIMGs.size();i++)
		{
			new ConexionIMGProductos().execute(listaIMGs.get(i));
			Log.d("IMAGEN PRODUCTO ", Integer.toString(i) + " " + listaIMGs.get(i));
		}
		}else
		{
			Toast.makeText(getApplicationContext(), "Verifique su conexión a internet", Toast.LENGTH_LONG).show();
		}
		// The adapter can be attached after the tasks start because onProgressUpdate runs on the
		// UI thread, which is busy here until onCreate returns, so no page is added before this
		// line.
		pager.setAdapter(adapter);

	}

	/**
	 * Returns true as soon as any network reports CONNECTED; it returns false when the service is
	 * unavailable or no network is connected.
	 */
	public boolean networkAvailable() {
		boolean connected = false;
		ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			@SuppressWarnings("deprecation")
			NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();
			if (netInfo != null) {
				for (NetworkInfo net : netInfo) {
					if (net.getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
				}
			}
		} else {
			Log.d("NETWORK", "No network available");
		}
		return connected;
	}

	/**
	 * producto_imagen reads listaImagenesProductoElegido at Inicio.IMAGEN, so that index must be set
	 * before this runs.
	 */
	public void irIMGGrande() {
		Intent i = new Intent(this, producto_imagen.class);
		startActivity(i);
	}

	/**
	 * Downloads one image URL and hands the decoded bitmap to the UI thread, where it becomes a
	 * new pager page.
	 */
	private class ConexionIMGProductos extends AsyncTask<String, Bitmap, Integer> {


		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {

			String urlIMG = params[0];
			try {
				URL imageUrl = null;
				try {
					imageUrl = new URL(urlIMG);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// An invalid URL skips the download but still publishes
				if (imageUrl != null) {
				try {
					
					Log.d("URL IMG PRODUCTO", urlIMG);
					HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();

					  conn.connect();

					  // decodeStream returns null when the stream is not a decodable image, and
					  // that null is still published.
					  loadedImageProducto = BitmapFactory.decodeStream(conn.getInputStream());
					  conn.disconnect();
					
				}catch (IOException e) {
					e.printStackTrace();
				}
				}

				// This also runs after an IOException in the download, so every task publishes
				// exactly once, possibly with a null or earlier bitmap.
				publishProgress(loadedImageProducto);
				// Clearing the field does not affect the published value, because onProgressUpdate
				// receives its own reference through values.
				loadedImageProducto = null;System.gc();
			} catch (Exception e) {
				Log.d("EXCEPCION TRY PRODUCTO", e.toString());
			}

			return 250;
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			Bitmap respuesta = values[0];
			// Inserting at size() appends, so the new bitmap's index is size()-1, the value passed
			// to newInstance below.
			Inicio.listaImagenesProductoElegido.add(Inicio.listaImagenesProductoElegido.size(), respuesta);
				
			// The bar is hidden when the first image arrives, even if other tasks are still
			// downloading.
			progressBar.setVisibility(View.INVISIBLE);
			
			adapter.addFragment(producto_imagenes.newInstance(Inicio.listaImagenesProductoElegido.size()-1));
			adapter.notifyDataSetChanged();
			
			Log.d("DESCARGO IMG", "SI");
		}

		protected void onPostExecute(String result) {

		}

	}

	@Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
}
