/*
 * Shows the brand catalog in a grid and starts a brand-filtered search. onCreate empties the
 * shared brand lists and starts ConexionMarcas, which posts an empty request and parses each
 * brand's id and name on the UI thread. Each brand then starts one ConexionIMGMarca, whose logo is
 * appended to Inicio.listaMarcasIMG. Tapping a cell sets Inicio.marca to that brand's id, clears
 * the category and text filters, and opens Busqueda.
 */
package com.ralrivia.tiendabmx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marcas extends Activity {

    GridView gvMarcas;
    adaptador_marcas adapMarcas;
    /**
     * Holds the logo between the download and the publish. All ConexionIMGMarca tasks share this
     * one field, and it is reset to null after each publish.
     */
    Bitmap loadedImageMarcas;
    ProgressBar progressBar;

    JSONArray jsonArray;
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marcas);

        progressBar = (ProgressBar) findViewById(R.id.progressBarMarcas);

        adapMarcas = new adaptador_marcas(this);

        gvMarcas = (GridView) findViewById(R.id.gvMarcas);

        gvMarcas.setAdapter(adapMarcas);

        gvMarcas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is used directly as an index into listaMarcasID. The other two
                // filters are emptied so that Busqueda posts only the brand.
                Inicio.categoria="";
                Inicio.textoBusqueda="";
                Inicio.marca=Inicio.listaMarcasID.get(position);

                irBusqueda();
            }
        });

        // The lists are cleared so the new reply fills them from index 0, matching the add(i, ...)
        // calls in onProgressUpdate.
        Inicio.listaMarcas.clear();
        Inicio.listaMarcasID.clear();
        Inicio.listaMarcasIMG.clear();

        // With no connection, the grid stays empty and only a toast is shown.
        if (networkAvailable()) {
            new ConexionMarcas().execute("");
        } else {
            Toast.makeText(getApplicationContext(),
                    "Verifique su conexión a internet", Toast.LENGTH_LONG)
                    .show();
        }

    }

    // VERIFICA SI HAY CONEXION A INTERNET
    public boolean networkAvailable() {
        // Returns true at the first network in state CONNECTED. It returns false for a null
        // manager, a null array, or no connected network.
        ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectMgr != null) {
            NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();

            if (netInfo != null) {
                for (NetworkInfo net : netInfo) {
                    if (net.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } else {
            Log.d("NETWORK", "No network available");
        }

        return false;
    }

    public void irBusqueda() {
        Intent i = new Intent(this, Busqueda.class);
        startActivity(i);
    }

    private class ConexionMarcas extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... form) {

            try {
                // The brand query sends no parameters, so the whole brand list is requested.
                ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();

                String respuesta = CustomHttpClient.executeHttpPost(
                        "http://catalog.example/marcas_consulta.php",
                        post);

                // On an exception nothing is published; the progress bar is hidden and a toast
                // asks to check the connection.
                publishProgress(respuesta);

            } catch (Exception e) {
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
        protected void onProgressUpdate(String... valores) {
            String respuesta = valores[0];
            Log.d("RESPUESTA MARCAS:", respuesta);


            // A blank reply, or one containing "[]" anywhere, shows "No se encontraron marcas" and
            // adds nothing.
            if (respuesta.trim().length() > 0 && !respuesta.contains("[]")) {
                try {
                    jsonArray = new JSONArray(respuesta);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        // The id and the name are written at the same index i, keeping the two
                        // lists aligned for the click handler.
                        Inicio.listaMarcasID.add(i, jsonObject.getString("id"));
                        Inicio.listaMarcas.add(i, jsonObject.getString("nombre"));

                        Log.d("NOMBRE MARCA", jsonObject.getString("nombre"));

                        // Here img is read as a plain URL string, unlike the nested array used for
                        // products, and one logo task is started per brand.
                        if(networkAvailable()){
                            new ConexionIMGMarca().execute(jsonObject.getString("img"));
                        }

                    }

                } catch (JSONException e) {
                    // A parse error stops the loop and shows the exception text. Brands read
                    // before the error stay in the grid.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(),
                        "No se encontraron marcas", Toast.LENGTH_SHORT)
                        .show();
            }

            // This runs after both branches, so the spinner stops and the grid redraws whether or
            // not brands were found.
            progressBar.setVisibility(View.INVISIBLE);

            adapMarcas.notifyDataSetChanged();
        }

        protected void onPostExecute(String mensaje) {

        }
    }

    private class ConexionIMGMarca extends AsyncTask<String, Bitmap, Integer> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Integer doInBackground(String... form) {

            // Takes the single logo URL that execute was given.
            final String urlIMG = form[0];
            try {
                URL imageUrl = null;
                try {
                    // Cargar la imagen desde la URL
                    imageUrl = new URL(urlIMG);

                    // Obtener un HttpURLConnection, que almacenara a nuestro objeto bitmap
                    HttpURLConnection conn = (HttpURLConnection) imageUrl
                            .openConnection();

                    conn.connect();
                    // decodeStream yields null for undecodable data, which is then published like
                    // a failed download.
                    loadedImageMarcas = BitmapFactory.decodeStream(conn
                            .getInputStream());
                    conn.disconnect();

                } catch (final IOException e1) {
                    // El bitmap sera null si existe un fallo al cargar la imagen. The toast is shown
                    // on the UI thread, because here it would throw and skip the publish below.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Error cargando la imagen: " + e1.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    // Debug
                    e1.printStackTrace();
                }
                // This publishes even after a failed download, so each task adds one entry, which
                // may be null.
                // Publicar el progreso
                publishProgress(loadedImageMarcas);

                // Objeto a null para una futura sesion de carga de bitmaps
                loadedImageMarcas = null;

                // Llamar al garbage collector
                System.gc();
            } catch (Exception e1) {

            }

            return 250;
        }

        @Override
        protected void onProgressUpdate(Bitmap... valores) {
            Bitmap respuesta = valores[0];

            // Each logo is appended at the end, in the order the tasks publish, and the grid is
            // redrawn for each one.
            Inicio.listaMarcasIMG.add(Inicio.listaMarcasIMG.size(), respuesta);

            adapMarcas.notifyDataSetChanged();
        }

        protected void onPostExecute(String mensaje) {


        }
    }
}
