/*
 * Lists the subcategories of Inicio.categoria and opens the search screen for the one the user
 * taps. A background task POSTs the category id and parses the JSON reply into two parallel static
 * lists in Inicio, one of ids and one of names. The list view is bound directly to the names list.
 * When the server answers that there are no subcategories, sub_categoria is set to "-1" and the
 * screen goes straight to Busqueda.
 */
package com.ralrivia.tiendabmx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategorias extends Activity {

	ArrayAdapter<String> adapSubCategorias;
	ListView lvSubCategorias;
	ProgressBar progressBar;
	JSONObject jsonObject;
	JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_categorias);

		// The adapter wraps Inicio.listaSubCategorias itself, so rows added to that list appear
		// after notifyDataSetChanged without building a new adapter.
		adapSubCategorias = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Inicio.listaSubCategorias);
		lvSubCategorias = (ListView) findViewById(R.id.lvSubCategorias);
		lvSubCategorias.setAdapter(adapSubCategorias);

		lvSubCategorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped row index is reused on the id list, which works because both lists
				// are filled at the same indices.
				Inicio.sub_categoria = Inicio.listaSubCategoriasID
						.get(position);
				irBusqueda();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBarSubCategorias);

		if (networkAvailable()) {
			// The empty argument is not read by doInBackground, which takes the category from
			// Inicio.
			new ConexionSubCategorias().execute("");
		} else {
			Toast.makeText(getApplicationContext(),
					"Verifique su conexión a internet", Toast.LENGTH_LONG)
					.show();
		}
	}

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

	private class ConexionSubCategorias extends
			AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {

			try {
				Log.d("CONSULTANDO WEB", "SI");

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("categoriaID",
						Inicio.categoria));

				// POSTs the category id and passes the raw response text to the UI thread. If the
				// request throws, nothing is published; the progress bar is hidden and a toast asks
				// to check the connection.
				String response = CustomHttpClient
						.executeHttpPost(
								"http://shop.example/categoria_sub_consulta.php",
								postParameters);

				publishProgress(response);

			} catch (Exception e) {
				Log.d("ERROR CONSULTA WEB", e.toString());
				// doInBackground runs off the UI thread, so hiding the bar and showing the toast
				// are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						Toast.makeText(getApplicationContext(),
								"Verifique su conexión a internet", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			return 250;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String respuesta = values[0];
			Log.d("RESPUESTA SUB CATEGORIAS:", respuesta);
			// This reply is plain text rather than JSON, so it is detected before any parsing.
			if (respuesta.contains("No existen sub categorias en la base de datos")) {
				irBusquedaSinSubCategorias();
			} else {
				try {
					jsonArray = new JSONArray(respuesta);
					// add(i, …) inserts at index i, so with both lists empty the reply
					// [{"id":"4","nombre":"Cuadros"}] puts "4" and "Cuadros" at index 0 of their
					// lists.
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);

							Inicio.listaSubCategoriasID.add(i, jsonObject.getString("id"));
						Inicio.listaSubCategorias.add(i, jsonObject.getString("nombre"));
					}

				} catch (JSONException e) {
					// Entries added before the failing element remain, and the bar is still hidden
					// below.
					Log.d("ERROR JSON SUB CATEGORIAS", e.toString());
				}
			}

			progressBar.setVisibility(View.INVISIBLE);
			adapSubCategorias.notifyDataSetChanged();
		}

		protected void onPostExecute(String result) {

		}

	}

	public void irBusquedaSinSubCategorias() {
		Inicio.sub_categoria = "-1";
		// Finishing first removes this empty screen from the back stack, so Back from Busqueda
		// returns to the screen before it.
		finish();
		Intent i = new Intent(this, Busqueda.class);
		startActivity(i);
	}

	public void irBusqueda() {
		Intent i = new Intent(this, Busqueda.class);
		startActivity(i);
	}
}
