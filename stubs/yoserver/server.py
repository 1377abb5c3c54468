#!/usr/bin/env python3
"""Replacement for the app's web server (yoserver), which is not available here.

Answers on this machine only:
  GET /api/world?...&id=ID          the location with that id (with or without "gn:")
  GET /api/world?...&lat=..&lon=..  the nearest location
  GET /api/showcase_version         {"version": "..."}
  GET /info                         a plain page about this server
The world reply is {"l": {server node}}; an unknown id is an HTTP 404.
Usage: python3 stubs/yoserver/server.py [PORT]   (PORT 0 picks a free one; the first line printed
names the port).
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "locations.json")) as f:
    DATA = json.load(f)


def normalize(location_id):
    return "gn:" + location_id if location_id.isdigit() else location_id


def find(query):
    nodes = DATA["locations"]
    if "id" in query:
        wanted = normalize(query["id"][0])
        return next((n for n in nodes if normalize(n["id"]) == wanted), None)
    if "lat" in query and "lon" in query:
        lat, lon = float(query["lat"][0]), float(query["lon"][0])
        return min(nodes, key=lambda n: (float(n["latitude"]) - lat) ** 2 + (float(n["longitude"]) - lon) ** 2)
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/api/world":
            node = find(parse_qs(url.query, keep_blank_values=True))
            if node is None:
                return self.send_error(404, "location not found")
            return self.reply({"l": node})
        if url.path == "/api/showcase_version":
            return self.reply({"version": DATA["showcase_version"]})
        if url.path == "/info":
            return self.reply("yoserver replacement, %d locations\n" % len(DATA["locations"]), "text/plain")
        self.send_error(404)

    def reply(self, body, content_type="application/json"):
        data = (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8095), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
