/*
 * Drives the app through Robolectric as a user would. Each test starts from Inicio through the
 * launcher intent, clicks real buttons and list rows, opens each screen from the intent the
 * previous one started, and polls while background requests to the stub service fill Inicio's
 * static lists. Those static fields are the state that the assertions read, and abrirInicio clears
 * the filters before every test. The helpers buscar, resultados, tocar and abrirBicicletaStreet
 * chain these steps. Other tests turn off connectivity or send traffic to a closed port to check
 * the error paths.
 */
package com.ralrivia.tiendabmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job from the home screen, as a person goes through it, against the stub service of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class TiendaTest {

    /**
     * The home activity is built fresh for each test, and every other screen is reached by
     * clicking on it.
     */
    Inicio inicio;

    @Before
    public void abrirInicio() throws Exception {
        // A new process starts with no filters.
        Inicio.categoria = Inicio.sub_categoria = Inicio.textoBusqueda = Inicio.marca = "";
        // This resolves Inicio through the manifest's launcher entry instead of naming the class.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralrivia.tiendabmx");
        inicio = (Inicio) abrir(lanzador);
    }

    /**
     * Builds whichever activity the intent names, with the intent attached so its extras arrive;
     * setup runs the lifecycle up to visible, so views exist on return.
     */
    @SuppressWarnings("unchecked")
    static Activity abrir(Intent intent) throws Exception {
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Each call takes one intent off the screen's started-activity queue, so two calls for one
     * click fail.
     */
    static Activity siguiente(Activity desde) throws Exception {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return abrir(intent);
    }

    /**
     * Each pass runs pending main-looper tasks and then sleeps 20 ms so background threads can
     * move. It runs at least once and stops when the condition holds or ms pass, and it never
     * fails by itself.
     */
    static void esperar(BooleanSupplier hecho, long ms) throws InterruptedException {
        long fin = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!hecho.getAsBoolean() && System.currentTimeMillis() < fin);
    }

    /**
     * This is the strict form: it waits up to 10 seconds and fails the test if the condition still
     * does not hold.
     */
    static void esperar(BooleanSupplier hecho) throws InterruptedException {
        esperar(hecho, 10000);
        assertTrue("timed out", hecho.getAsBoolean());
    }

    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    Busqueda buscar(String texto) throws Exception {
        ((EditText) inicio.findViewById(R.id.txtBuscar)).setText(texto);
        inicio.findViewById(R.id.btnBuscar).performClick();
        return (Busqueda) siguiente(inicio);
    }

    /**
     * Both lists must reach the count; image entries may be null for missing photos, so only the
     * size is checked.
     */
    static void resultados(int filas) throws InterruptedException {
        esperar(() -> Inicio.listaIDProducto.size() == filas
                && Inicio.listaImagenProducto.size() == filas);
    }

    /**
     * Clicks a row with no view, passing its position as the id.
     */
    static void tocar(AdapterView<?> lista, int posicion) {
        lista.performItemClick(null, posicion, posicion);
    }

    @Test
    public void elLanzadorAbreInicioConSusDiezCategorias() throws Exception {
        assertEquals(Inicio.class, inicio.getClass());
        // The order matters: the button at index i must set categoria to i+1, for example
        // btnOfertas at index 9 gives "10".
        int[] botones = {R.id.btnCiclasCompletas, R.id.btnMarcos, R.id.btnPartes, R.id.btnZapatos,
                R.id.btnRopa, R.id.btnMp3, R.id.btnHerramientas, R.id.btnProtecciones,
                R.id.btnAccesorios, R.id.btnOfertas};
        for (int i = 0; i < botones.length; i++) {
            inicio.findViewById(botones[i]).performClick();
            assertEquals(String.valueOf(i + 1), Inicio.categoria);
            // Taking the intent removes it from the queue, so each pass checks only its own click.
            assertEquals(SubCategorias.class.getName(),
                    shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void laBusquedaPorTextoMuestraNombreMarcaPrecioYFoto() throws Exception {
        Busqueda busqueda = buscar("street");
        assertEquals("street", Inicio.textoBusqueda);
        resultados(3);
        // The row is built straight from the adapter, with no list layout needed.
        View fila = busqueda.lvBusqueda.getAdapter().getView(0, null, busqueda.lvBusqueda);
        assertEquals("Bicicleta Street 20", texto(fila, R.id.tvNombreProductoBusqueda));
        assertEquals("Rayo", texto(fila, R.id.tvMarcaProductoBusqueda));
        assertEquals("$ 1.234,5", texto(fila, R.id.tvPrecioProductoBusqueda));
        assertNotNull(((ImageView) fila.findViewById(R.id.imgProductoBusqueda)).getDrawable());
        // The second product's photo is missing on the server: its row has none, the next has its own.
        assertNull(Inicio.listaImagenProducto.get(1));
        assertNotNull(Inicio.listaImagenProducto.get(2));
    }

    @Test
    public void unaCategoriaLlevaASusSubcategoriasYDeAhiALaBusqueda() throws Exception {
        inicio.findViewById(R.id.btnCiclasCompletas).performClick();
        SubCategorias sub = (SubCategorias) siguiente(inicio);
        // Subcategories load in the background, so the three rows are waited for.
        esperar(() -> sub.lvSubCategorias.getCount() == 3);
        assertEquals("Park", sub.lvSubCategorias.getItemAtPosition(1));
        tocar(sub.lvSubCategorias, 1);
        siguiente(sub);
        assertEquals("1", Inicio.categoria);
        assertEquals("12", Inicio.sub_categoria);
        resultados(1);
        assertEquals("Bicicleta Park Pro", Inicio.listaNombreProducto.get(0));

        // A request that cannot reach the server stops the progress bar and says so.
        ProxySelector antes = ProxySelector.getDefault();
        // Binding a socket to port 0 and then closing it gives a port where nothing listens.
        // Making it the default proxy makes every request fail to connect instead of reaching the
        // stub.
        ServerSocket cerrado = new ServerSocket(0);
        cerrado.close();
        ProxySelector.setDefault(ProxySelector.of(
                new InetSocketAddress("127.0.0.1", cerrado.getLocalPort())));
        try {
            inicio.findViewById(R.id.btnMarcos).performClick();
            SubCategorias caida = (SubCategorias) siguiente(inicio);
            esperar(() -> caida.progressBar.getVisibility() != View.VISIBLE);
            assertEquals("Verifique su conexión a internet", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the proxy so later tests reach the stub again.
            ProxySelector.setDefault(antes);
        }
    }

    @Test
    public void unaCategoriaSinSubcategoriasVaDirectoALaBusqueda() throws Exception {
        inicio.findViewById(R.id.btnOfertas).performClick();
        SubCategorias sub = (SubCategorias) siguiente(inicio);
        // With no subcategories, SubCategorias starts the search itself and finishes, leaving
        // sub_categoria at "-1".
        esperar(sub::isFinishing);
        siguiente(sub);
        assertEquals("-1", Inicio.sub_categoria);
        resultados(1);
        assertEquals("Paquete de puños", Inicio.listaNombreProducto.get(0));
    }

    @Test
    public void unaMarcaFiltraLaBusqueda() throws Exception {
        inicio.findViewById(R.id.btnMarcas).performClick();
        Marcas marcas = (Marcas) siguiente(inicio);
        // The third brand's logo is missing on the server; the fourth keeps its own place.
        esperar(() -> Inicio.listaMarcasIMG.size() == 4);
        assertNull(Inicio.listaMarcasIMG.get(2));
        assertNotNull(Inicio.listaMarcasIMG.get(3));
        View celda = marcas.gvMarcas.getAdapter().getView(1, null, marcas.gvMarcas);
        assertEquals("Tornado", texto(celda, R.id.tvMarcaLista));
        assertNotNull(((ImageView) celda.findViewById(R.id.imgMarca)).getDrawable());
        tocar(marcas.gvMarcas, 1);
        siguiente(marcas);
        assertEquals("2", Inicio.marca);
        resultados(4);
        // All four results must carry the chosen brand.
        assertTrue(Inicio.listaMarcaProducto.stream().allMatch("Tornado"::equals));
    }

    /**
     * Common path for the product tests: search "street", wait for three results, then open the
     * first row.
     */
    Producto abrirBicicletaStreet() throws Exception {
        Busqueda busqueda = buscar("street");
        resultados(3);
        tocar(busqueda.lvBusqueda, 0);
        return (Producto) siguiente(busqueda);
    }

    @Test
    public void elProductoPaginaSusFotosYBackVuelveALaAnterior() throws Exception {
        Producto producto = abrirBicicletaStreet();
        assertEquals("Bicicleta Street 20", producto.tvNombre.getText().toString());
        assertEquals("Cuadro de cromoly, rines dobles.", producto.tvDescripcion.getText().toString());
        assertEquals("Rayo", producto.tvMarca.getText().toString());
        assertEquals("$ 1.234,5", producto.tvPrecio.getText().toString());
        // Photos are downloaded in the background; one page per photo is expected.
        esperar(() -> producto.pager.getAdapter().getCount() == 3);

        // Back moves the pager one page at a time. From page 2, the first back goes to page 1, the
        // second to page 0, and the third finishes the activity.
        producto.pager.setCurrentItem(2);
        producto.onBackPressed();
        assertEquals(1, producto.pager.getCurrentItem());
        producto.onBackPressed();
        producto.onBackPressed();
        assertEquals(0, producto.pager.getCurrentItem());
        assertTrue(producto.isFinishing());
    }

    @Test
    public void tocarUnaFotoLaAbreEnGrandeYTocarlaLaCierra() throws Exception {
        Producto producto = abrirBicicletaStreet();
        // The fragment's view wraps the ImageView returned by onCreateView, so its first child is
        // the photo to tap.
        esperar(() -> producto.adapter.getCount() == 3);
        ((ViewGroup) producto.adapter.getItem(1).getView()).getChildAt(0).performClick();
        assertEquals(1, Inicio.IMAGEN);

        producto_imagen grande = (producto_imagen) siguiente(producto);
        BitmapDrawable foto = (BitmapDrawable) grande.img.getDrawable();
        // assertSame checks that the full-size screen shows the very bitmap in the list.
        assertSame(Inicio.listaImagenesProductoElegido.get(1), foto.getBitmap());
        assertNotNull(foto.getBitmap());
        grande.img.performClick();
        assertTrue(grande.isFinishing());
    }

    @Test
    public void elTextoYElBotonDeContactoAbrenContacto() throws Exception {
        inicio.findViewById(R.id.tvContacto).performClick();
        Activity contacto = siguiente(inicio);
        assertEquals(Contacto.class, contacto.getClass());
        // The first child of the content frame is the layout's root, expected to be the contact
        // TextView.
        TextView datos = (TextView) ((ViewGroup) contacto.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(contacto.getString(R.string.contacto_texto), datos.getText().toString());
        inicio.findViewById(R.id.btnContacto).performClick();
        assertEquals(Contacto.class, siguiente(inicio).getClass());
    }

    @Test
    public void unCampoVacioNoBuscaYUnaConsultaSinCoincidenciasLoDice() throws Exception {
        // With the field empty, the click only shows a toast and opens no screen.
        inicio.findViewById(R.id.btnBuscar).performClick();
        assertEquals("Escriba un texto", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inicio).getNextStartedActivity());

        buscar("zzz");
        // The "no products" toast comes only after the request ends, so it is awaited.
        esperar(() -> "No se encontraron productos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Inicio.listaIDProducto.size());
    }

    @Test
    public void sinConexionNingunaPantallaConsulta() throws Exception {
        Busqueda busqueda = buscar("street");
        resultados(3);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the default network inactive so the connectivity check fails on every screen that
        // follows.
        shadowOf(cm).setDefaultNetworkActive(false);
        String aviso = "Verifique su conexión a internet";

        tocar(busqueda.lvBusqueda, 0);
        siguiente(busqueda);
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());

        // Each reset makes the next assertion see only the toast from its own screen.
        ShadowToast.reset();
        inicio.findViewById(R.id.btnMarcas).performClick();
        siguiente(inicio);
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        inicio.findViewById(R.id.btnCiclasCompletas).performClick();
        siguiente(inicio);
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        buscar("street");
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());

        // This lenient wait lets stray background work run for a second without failing. Then
        // every shared list must be empty, showing that no screen fetched anything.
        esperar(() -> false, 1000);
        assertTrue(Inicio.listaImagenesProductoElegido.isEmpty());
        assertTrue(Inicio.listaMarcas.isEmpty());
        assertTrue(Inicio.listaSubCategorias.isEmpty());
        assertTrue(Inicio.listaIDProducto.isEmpty());
    }
}
