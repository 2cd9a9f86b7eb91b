/*
 * Home screen of the catalog, and the owner of the app's shared state. onCreate allocates every
 * static list that Busqueda, Marcas and the other screens fill and read. Each button writes the
 * static filter fields categoria, textoBusqueda and marca, then opens the next screen with an
 * Intent that has no extras, so those statics are the only channel between screens. Recreating
 * this activity replaces every list with a new empty one.
 */
package com.ralrivia.tiendabmx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Inicio extends Activity {

    EditText txtBuscar;
    Button btnBuscar;
    TextView tvContacto;
    Button btnContacto;
    Button btnMarcas;
    //CATEGORIAS
    ImageButton btnBicicletas;
    ImageButton btnMarcos;
    ImageButton btnPartes;
    ImageButton btnZapatos;
    ImageButton btnRopa;
    ImageButton btnMp3;
    ImageButton btnHerramientas;
    ImageButton btnProtecciones;
    ImageButton btnAccesorios;
    ImageButton btnOfertas;

    /**
     * These are the filter values Busqueda posts. An empty string means the filter is not set.
     */
    public static String categoria = "";
    public static String sub_categoria = "";
    public static String textoBusqueda = "";
    public static String marca = "";

    /**
     * Index of the tapped search result, written by Busqueda before it opens Producto.
     */
    public static int POSICION = 0;
    public static int IMAGEN = 0;

    /**
     * Parallel lists filled by Busqueda: index i of each list describes the same product. They are
     * null until onCreate runs.
     */
    public static ArrayList<String> listaIDProducto;
    public static ArrayList<String> listaNombreProducto;
    public static ArrayList<String> listaDescripcionProducto;
    public static ArrayList<String> listaMarcaProducto;
    public static ArrayList<String> listaCategoriaProducto;
    public static ArrayList<String> listaCategoriaIDProducto;
    public static ArrayList<String> listaPrecioProducto;
    /**
     * For each product, the list of all its image URLs, kept in the order the reply gave them.
     */
    public static ArrayList<ArrayList<String>> listaIMGProducto;
    /**
     * One downloaded bitmap per product (its first image), appended as each download finishes. An
     * entry can be null.
     */
    public static ArrayList<Bitmap> listaImagenProducto;
    public static ArrayList<Bitmap> listaImagenesProductoElegido;

    /**
     * Subcategory names and ids. irSubCategorias empties both before SubCategorias opens.
     */
    public static ArrayList<String> listaSubCategoriasID;
    public static ArrayList<String> listaSubCategorias;

    /**
     * Brand names and ids, filled by Marcas at matching indexes. The logos are appended separately
     * as they download.
     */
    public static ArrayList<String> listaMarcas;
    public static ArrayList<String> listaMarcasID;
    public static ArrayList<Bitmap> listaMarcasIMG;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);

        // Every onCreate allocates new lists. Screens reached from here use these instances
        // through the static fields.
        listaIDProducto = new ArrayList<String>();
        listaNombreProducto = new ArrayList<String>();
        listaDescripcionProducto = new ArrayList<String>();
        listaMarcaProducto = new ArrayList<String>();
        listaCategoriaProducto = new ArrayList<String>();
        listaCategoriaIDProducto = new ArrayList<String>();
        listaPrecioProducto = new ArrayList<String>();
        listaIMGProducto = new ArrayList<ArrayList<String>>();
        listaImagenProducto = new ArrayList<Bitmap>();
        listaImagenesProductoElegido = new ArrayList<Bitmap>();
        listaSubCategoriasID = new ArrayList<String>();
        listaSubCategorias = new ArrayList<String>();
        listaMarcas = new ArrayList<String>();
        listaMarcasID = new ArrayList<String>();
        listaMarcasIMG = new ArrayList<Bitmap>();


        txtBuscar = (EditText) findViewById(R.id.txtBuscar);
        btnBuscar = (Button) findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only categoria is reset before a text search. marca and sub_categoria keep
                // whatever value they last held.
                categoria = "";
                // Empty input shows a toast and stays on this screen. Any non-empty text, even
                // spaces only, starts the search.
                if (txtBuscar.getText().length() > 0) {
                    textoBusqueda = txtBuscar.getText().toString();
                    Log.d("TEXTO DE BUSQUEDA", textoBusqueda);
                    irBusqueda();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Escriba un texto", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        tvContacto = (TextView) findViewById(R.id.tvContacto);
        tvContacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irContacto();
            }
        });
        btnContacto = (Button) findViewById(R.id.btnContacto);
        btnContacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irContacto();
            }
        });
        btnMarcas = (Button) findViewById(R.id.btnMarcas);
        btnMarcas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irMarcas();
            }
        });
        //CATEGORIAS
        btnBicicletas = (ImageButton) findViewById(R.id.btnCiclasCompletas);
        // Each category button sets categoria to its own fixed code, clears the text and brand
        // filters, and opens SubCategorias.
        btnBicicletas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "1";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnMarcos = (ImageButton) findViewById(R.id.btnMarcos);
        btnMarcos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "2";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnPartes = (ImageButton) findViewById(R.id.btnPartes);
        btnPartes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "3";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnZapatos = (ImageButton) findViewById(R.id.btnZapatos);
        btnZapatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "4";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnRopa = (ImageButton) findViewById(R.id.btnRopa);
        btnRopa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "5";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnMp3 = (ImageButton) findViewById(R.id.btnMp3);
        btnMp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "6";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnHerramientas = (ImageButton) findViewById(R.id.btnHerramientas);
        btnHerramientas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "7";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnProtecciones = (ImageButton) findViewById(R.id.btnProtecciones);
        btnProtecciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "8";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnAccesorios = (ImageButton) findViewById(R.id.btnAccesorios);
        btnAccesorios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "9";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });
        btnOfertas = (ImageButton) findViewById(R.id.btnOfertas);
        btnOfertas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoria = "10";
                textoBusqueda = "";
                marca = "";
                irSubCategorias();
            }
        });

    }

    /**
     * Like the other navigation helpers, this passes nothing in the Intent. The next screen reads
     * the statics instead.
     */
    public void irMarcas() {
        Intent i = new Intent(Inicio.this, Marcas.class);
        startActivity(i);
    }

    public void irContacto() {
        Intent i = new Intent(Inicio.this, Contacto.class);
        startActivity(i);
    }

    public void irBusqueda() {
        Intent i = new Intent(Inicio.this, Busqueda.class);
        startActivity(i);
    }

    public void irSubCategorias() {
        // The subcategory lists are cleared before the new screen starts, so it never shows the
        // entries of a category chosen earlier.
        listaSubCategorias.clear();
        listaSubCategoriasID.clear();

        Intent i = new Intent(Inicio.this, SubCategorias.class);
        startActivity(i);
    }
}
