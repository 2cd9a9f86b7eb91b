"""Stand-in for the shop's web service: the three PHP endpoints that the app POSTs to, and the
photo and logo URLs they return, answered from datos.json. A photo or logo that datos.json names
with anything but six hex digits is missing on the server and answered 404. It listens on 127.0.0.1:80; the app's
hostnames reach it through the hosts file beside it (-Djdk.net.hosts.file=stubs/hosts)."""
import json
import os
import re
import struct
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATOS = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "datos.json"),
                       encoding="utf-8"))
BASE = "http://catalog.example"
NOMBRE_MARCA = {m["id"]: m["nombre"] for m in DATOS["marcas"]}
NOMBRE_CATEGORIA = {c["id"]: c["nombre"] for c in DATOS["categorias"]}


def img_url(color):
    return "%s/img/%s.png" % (BASE, color)


def png(color, lado=32):
    """A square PNG of one solid colour, given as six hex digits."""
    fila = b"\x00" + bytes.fromhex(color) * lado
    def trozo(tipo, datos):
        return (struct.pack(">I", len(datos)) + tipo + datos
                + struct.pack(">I", zlib.crc32(tipo + datos) & 0xffffffff))
    return (b"\x89PNG\r\n\x1a\n" + trozo(b"IHDR", struct.pack(">IIBBBBB", lado, lado, 8, 2, 0, 0, 0))
            + trozo(b"IDAT", zlib.compress(fila * lado)) + trozo(b"IEND", b""))


def productos(campos):
    texto = campos.get("textoBusqueda", "").lower()
    resultado = []
    for p in DATOS["productos"]:
        if texto and texto not in p["nombre"].lower() and texto not in p["descripcion"].lower():
            continue
        if any(campos.get(f, "") not in ("", p[f]) for f in ("categoria", "sub_categoria", "marca")):
            continue
        resultado.append({
            "id": p["id"], "nombre": p["nombre"], "descripcion": p["descripcion"],
            "marca": NOMBRE_MARCA[p["marca"]], "categoria": NOMBRE_CATEGORIA[p["categoria"]],
            "categoriaID": p["categoria"], "precio": p["precio"],
            "img": json.dumps([{"img": img_url(c)} for c in p["fotos"]]),
        })
    return json.dumps(resultado)


def marcas(campos):
    return json.dumps([{"id": m["id"], "nombre": m["nombre"], "img": img_url(m["logo"])}
                       for m in DATOS["marcas"]])


def sub_categorias(campos):
    for c in DATOS["categorias"]:
        if c["id"] == campos.get("categoriaID") and c["subcategorias"]:
            return json.dumps(c["subcategorias"])
    return "No existen sub categorias en la base de datos"


RUTAS = {"/productos_consulta.php": productos, "/marcas_consulta.php": marcas,
         "/categoria_sub_consulta.php": sub_categorias}


class Manejador(BaseHTTPRequestHandler):
    def responder(self, cuerpo, tipo):
        self.send_response(200)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def do_POST(self):
        ruta = RUTAS.get(self.path)
        if ruta is None:
            return self.send_error(404)
        datos = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        campos = {k: v[0] for k, v in parse_qs(datos, keep_blank_values=True).items()}
        self.responder(ruta(campos).encode("utf-8"), "text/html; charset=utf-8")

    def do_GET(self):
        m = re.fullmatch(r"/img/([0-9a-f]{6})\.png", self.path)
        if m is None:
            return self.send_error(404)
        self.responder(png(m.group(1)), "image/png")


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 80), Manejador).serve_forever()
