/*
 * Joins the pairs into one URL-encoded form body, POSTs it to the given URL with a fixed length,
 * and reads the whole reply back as UTF-8 text, with the connection closed on every path.
 */
package com.ralrivia.tiendabmx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * POSTs form fields to the shop's web service and returns its answer as text.
 */
public class CustomHttpClient {

	/**
	 * Sends the pairs form-encoded in UTF-8. Errors are thrown to the caller.
	 */
	public static String executeHttpPost(String url,
			ArrayList<NameValuePair> postParameters) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair par : postParameters) {
			// An ampersand goes only between pairs, so an empty list sends an empty body of length
			// 0.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(par.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(par.getValue(), "UTF-8"));
		}
		byte[] cuerpo = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The length is the byte count, not the character count: "ñ" encodes to "%C3%B1",
			// three bytes either way.
			conn.setFixedLengthStreamingMode(cuerpo.length);
			OutputStream out = conn.getOutputStream();
			out.write(cuerpo);
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder respuesta = new StringBuilder();
			String linea;
			while ((linea = in.readLine()) != null) {
				// readLine drops line endings, so each line gets a newline back: a one-line reply
				// "ok" returns "ok\n".
				respuesta.append(linea).append('\n');
			}
			in.close();
			return respuesta.toString();
		} finally {
			// This runs even when writing or reading throws, and the exception still reaches the
			// caller.
			conn.disconnect();
		}
	}
}
