"""Stand-in for the ad-settings server that SettingsManager.commit syncs its weights with.

Usage: python3 stubs/settings_server.py PORT SETTINGS_FILE

SETTINGS_FILE is JSON {package: {network: weight}} that an operator edits, read on each request.
GET /SettingsManager/GetSettings?package=P&data=[{"name", "weight"}] adds each sent network that
the file lacks for P, then answers P's weights as [{"network", "weight"}]; other paths answer 404.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse


class SettingsHandler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/SettingsManager/GetSettings":
            self.send_error(404)
            return
        query = parse_qs(url.query)
        package = query.get("package", [""])[0]
        sent = json.loads(query.get("data", ["[]"])[0])
        with open(settings_file) as f:
            settings = json.load(f)
        weights = settings.setdefault(package, {})
        for entry in sent:
            weights.setdefault(entry["name"], entry["weight"])
        with open(settings_file, "w") as f:
            json.dump(settings, f, indent=2)
        body = json.dumps([{"network": n, "weight": w} for n, w in weights.items()]).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    settings_file = sys.argv[2]
    HTTPServer(("127.0.0.1", int(sys.argv[1])), SettingsHandler).serve_forever()
