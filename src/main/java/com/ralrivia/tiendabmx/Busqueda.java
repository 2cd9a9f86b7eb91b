/*
 * Runs a product search against the catalog service and lists the results. onCreate empties the
 * shared product lists in Inicio and then starts ConexionBusqueda, which posts the filter values
 * that earlier screens left in Inicio's static fields. The JSON reply fills the parallel product
 * lists on the UI thread, and each product starts one ConexionIMGBusqueda to fetch its first image
 * into Inicio.listaImagenProducto. Tapping a row stores its index in Inicio.POSICION and opens
 * Producto. Inicio.onCreate must have run before this screen opens, because that is where the
 * shared lists are created.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Busqueda extends Activity {

    adaptador_busqueda adapBusqueda;
    /**
     * Holds the bitmap between the download and the publish in ConexionIMGBusqueda. All image
     * tasks of this activity share this one field, and it is reset to null after each publish.
     */
    Bitmap loadedImageBusqueda;
    ListView lvBusqueda;
    ProgressBar progressBar;

    /**
     * Scratch holders for parsing. They are written only in onProgressUpdate, which runs on the UI
     * thread.
     */
    JSONArray jsonArray;
    JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda);

        progressBar = (ProgressBar) findViewById(R.id.progressBarBusqueda);

        adapBusqueda = new adaptador_busqueda(this);

        lvBusqueda = (ListView) findViewById(R.id.lvBusqueda);

        lvBusqueda.setAdapter(adapBusqueda);

        lvBusqueda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The Intent carries no extras, so the chosen row reaches the product screen only
                // through Inicio.POSICION. That value is an index into the parallel Inicio product
                // lists.
                Inicio.POSICION = position;
                irProducto();
            }
        });

        // The lists are cleared before the query so the parsed results start at index 0, which the
        // add(i, ...) calls below depend on. Without this step, results from a previous search
        // would stay in front of the new ones.
        Inicio.listaIDProducto.clear();
        Inicio.listaNombreProducto.clear();
        Inicio.listaDescripcionProducto.clear();
        Inicio.listaMarcaProducto.clear();
        Inicio.listaCategoriaProducto.clear();
        Inicio.listaCategoriaIDProducto.clear();
        Inicio.listaPrecioProducto.clear();
        Inicio.listaIMGProducto.clear();
        Inicio.listaImagenProducto.clear();

        // With no connection, the lists stay empty and no request is made, so the list shows
        // nothing.
        if (networkAvailable()) {
            new ConexionBusqueda().execute("");
        } else {
            Toast.makeText(getApplicationContext(),
                    "Verifique su conexión a internet", Toast.LENGTH_LONG)
                    .show();
        }

    }

    // VERIFICA SI HAY CONEXION A INTERNET
    public boolean networkAvailable() {
        // Returns true as soon as any network reports CONNECTED. It returns false when the manager
        // or the array is null, or when no network is connected.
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

    public void irProducto() {
        Intent i = new Intent(this, Producto.class);
        startActivity(i);
    }

    private class ConexionBusqueda extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... form) {

            try {

                Log.d("CONSULTANDO WEB", "SI");

                // Filters that a screen did not set are sent as empty strings. For example, a text
                // search from Inicio posts categoria "" together with the typed text.
                ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();

                post.add(new BasicNameValuePair("textoBusqueda", Inicio.textoBusqueda));
                post.add(new BasicNameValuePair("categoria", Inicio.categoria));
                post.add(new BasicNameValuePair("sub_categoria", Inicio.sub_categoria));
                post.add(new BasicNameValuePair("marca", Inicio.marca));

                String respuesta = CustomHttpClient.executeHttpPost(
                        "http://catalog.example/productos_consulta.php",
                        post);

                // The raw response is handed to the UI thread and parsed there, because parsing
                // writes the lists the adapter is showing. On an exception nothing is published;
                // the progress bar is hidden and a toast asks to check the connection.
                publishProgress(respuesta);

            } catch (Exception e) {
                Log.d("ERROR CONSULTA WEB", e.toString());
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
            Log.d("RESPUESTA BUSQUEDA:", respuesta);


            // A blank reply, or any reply containing the substring "[]", takes the "no products"
            // branch. For example, the reply "[]" shows the toast and fills no lists.
            if (respuesta.trim().length() > 0 && !respuesta.contains("[]")) {
                try {
                    jsonArray = new JSONArray(respuesta);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        // For entry i, every list gets the value at position i, so the seven lists
                        // stay aligned. Because each list was cleared and has size i at this
                        // point, add(i, ...) appends.
                        Inicio.listaIDProducto.add(i, jsonObject.getString("id"));
                        Inicio.listaNombreProducto.add(i, jsonObject.getString("nombre"));
                        Inicio.listaDescripcionProducto.add(i, jsonObject.getString("descripcion"));
                        Inicio.listaMarcaProducto.add(i, jsonObject.getString("marca"));
                        Inicio.listaCategoriaProducto.add(i, jsonObject.getString("categoria"));
                        Inicio.listaCategoriaIDProducto.add(i, jsonObject.getString("categoriaID"));
                        Inicio.listaPrecioProducto.add(i, jsonObject.getString("precio"));

                        // The img field is a string that itself holds a JSON array of objects. The
                        // img value of each object is collected in order into listaExtra.
                        JSONArray jsonArray1 = new JSONArray(jsonObject.getString("img"));
                        ArrayList<String> listaExtra = new ArrayList<String>();

                        for(int j=0;j<jsonArray1.length();j++){
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                            listaExtra.add(j, jsonObject2.getString("img"));
                        }

                        // listaIMGProducto keeps every image URL of the product. Only the first
                        // URL is downloaded here, by one task per product.
                        Inicio.listaIMGProducto.add(i, listaExtra);

                        if(networkAvailable()){
                            new ConexionIMGBusqueda().execute(listaExtra.get(0));
                        }

                    }

                } catch (JSONException e) {
                    // A malformed entry ends the loop. The products parsed before it stay in the
                    // lists and are still shown.
                    Log.d("ERROR JSON BUSQUEDA", e.toString());
                }

            } else {
                Toast.makeText(getApplicationContext(),
                        "No se encontraron productos", Toast.LENGTH_SHORT)
                        .show();
            }

            // This runs after both the parsed branch and the empty branch, so the spinner always
            // stops and the adapter always redraws.
            progressBar.setVisibility(View.INVISIBLE);

            adapBusqueda.notifyDataSetChanged();
        }

        protected void onPostExecute(String mensaje) {

        }
    }

    private class ConexionIMGBusqueda extends AsyncTask<String, Bitmap, Integer> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Integer doInBackground(String... form) {

            // Takes the single URL passed by execute, which is the product's first image.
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
                    // BitmapFactory.decodeStream returns null when the data cannot be decoded, so
                    // a null entry can also come from a successful connection.
                    loadedImageBusqueda = BitmapFactory.decodeStream(conn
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
                // This publishes even when the download failed, so each task appends exactly one
                // entry, which may be null.
                // Publicar el progreso
                publishProgress(loadedImageBusqueda);

                // Objeto a null para una futura sesion de carga de bitmaps
                loadedImageBusqueda = null;

                // Llamar al garbage collector
                System.gc();
            } catch (Exception e1) {

            }

            return 250;
        }

        @Override
        protected void onProgressUpdate(Bitmap... valores) {
            Bitmap respuesta = valores[0];

            // Each bitmap is appended at the end of the list, in the order the tasks publish,
            // instead of being written at its product's index.
            Inicio.listaImagenProducto.add(Inicio.listaImagenProducto.size(), respuesta);

            // The adapter is redrawn after every image, so the thumbnails appear one at a time.
            adapBusqueda.notifyDataSetChanged();
        }

        protected void onPostExecute(String mensaje) {


        }
    }
}
