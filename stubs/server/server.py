"""Stand-in for the app's web API, for local runs and tests.

python3 server.py --port N [--data FILE]  serves on 127.0.0.1:N:
api.php (the API), update, privacy, install, img/... (solid-colour PNGs).
Counters, reports and uploads live in memory; uploads are also saved under uploads/.
Latest and search list newest first, most viewed by views; a category lists by downloads (most
first, then id) with or without order_by, since the category screen and the details screen page
through one list.
"""
import argparse, json, os, re, struct, sys, threading, zlib
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
UPLOADS = os.path.join(HERE, "uploads")
PAGE = 10
LOCK = threading.Lock()
DATA, CATS, WALLS = {}, {}, {}
STATE = {"installs": 0, "reports": [], "uploads": []}


class ApiError(Exception):
    pass


def load(path):
    with open(path) as f:
        DATA.update(json.load(f))
    CATS.update((str(c["cid"]), c) for c in DATA["categories"])
    WALLS.update((str(w["id"]), dict(w)) for w in DATA["wallpapers"])


def png(color, size):
    rgb = bytes.fromhex(color)
    raw = (b"\0" + rgb * size) * size

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def num(params, key, default, low=1, high=10**6):
    try:
        v = int(params.get(key) or default)
    except ValueError:
        raise ApiError("Invalid %s" % key)
    if not low <= v <= high:
        raise ApiError("Invalid %s" % key)
    return v


def item(w, base):
    cid = str(w["cid"])
    return {"id": str(w["id"]), "name": w["name"], "cid": cid, "category_name": CATS[cid]["name"],
            "tags": w["tags"], "views": w["views"], "downloads": w["downloads"],
            "wallpaper_image_thumb": "%simg/wall/thumb/w%s.png" % (base, w["id"]),
            "wallpaper_image": "%simg/wall/full/w%s.png" % (base, w["id"])}


def ordered(how, pick=lambda w: True):
    with LOCK:
        ws = [dict(w) for w in WALLS.values() if pick(w)]
    if how == "latest":
        ws.sort(key=lambda w: (w["date"], w["id"]), reverse=True)
    else:
        ws.sort(key=lambda w: (-w[how], w["id"]))
    return ws


def page_of(ws, page, size, base):
    return [item(w, base) for w in ws[(page - 1) * size:page * size]]


def matches(w, q):
    words = [w["name"], CATS[str(w["cid"])]["name"]] + w["tags"]
    return bool(q) and any(q in s.lower() for s in words)


def listing(p, base):
    page = num(p, "page", 1)
    if "search_text" in p:
        q = p["search_text"].strip().lower()
        ws = ordered("latest", lambda w: matches(w, q))
    elif "cat_id" in p:
        ws = ordered("downloads", lambda w: str(w["cid"]) == p["cat_id"])
    elif "get_wallpaper_most_viewed" in p:
        ws = ordered("views")
    elif "latest" in p:
        ws = ordered("latest")
    else:
        raise ApiError("Unknown request")
    return {"count": len(ws), "HD_WALLPAPER": page_of(ws, page, PAGE, base)}


def bump(wid, field):
    with LOCK:
        w = WALLS.get(wid)
        if not w:
            raise ApiError("Unknown wallpaper id")
        w[field] += 1
        return {"status": True, "id": wid, field: w[field]}


def contents(p, base):
    if "get_wallpaper_most_viewed" not in p and "latest" not in p:
        raise ApiError("Give latest or get_wallpaper_most_viewed")
    found = listing(p, base)
    return {"status": True, "count": found["count"], "data": found["HD_WALLPAPER"]}


def categories(p, base):
    page, limit = num(p, "page", 1), num(p, "limit", 20, 1, 100)
    cats = DATA["categories"][(page - 1) * limit:page * limit]
    data = [{"id": str(c["cid"]), "name": c["name"],
             "image": {"folder_path": base + "img/cat/", "name": "c%s.png" % c["cid"]}} for c in cats]
    return {"status": True, "count": len(DATA["categories"]), "data": data}


def report(rid, p):
    if rid not in [str(r["id"]) for r in DATA["reports"]]:
        raise ApiError("Unknown report type")
    if p.get("main_id") not in WALLS:
        raise ApiError("Unknown wallpaper id")
    if not p.get("message", "").strip():
        raise ApiError("Message is required")
    with LOCK:
        STATE["reports"].append({"type": rid, "main_id": p["main_id"], "message": p["message"]})
        n = len(STATE["reports"])
    return {"status": True, "message": "Report submitted", "report_id": n}


def tags(key, p, base):
    page, limit = num(p, "page", 1), num(p, "limit", 20, 1, 100)
    key = key.strip().lower()
    ws = ordered("latest", lambda w: key in [t.lower() for t in w["tags"]])
    data = page_of(ws, page, limit, base) if p.get("with_content", "yes") not in ("no", "0", "false") else []
    return {"status": True, "tag": key, "count": len(ws), "data": data}


def upload(p, files):
    name, blob = files.get("image", (None, b""))
    if not blob:
        raise ApiError("Image is missing")
    if p.get("cat_id") not in CATS:
        raise ApiError("Category is missing or unknown")
    with LOCK:
        n = len(STATE["uploads"]) + 1
        fname = "%d_%s" % (n, re.sub(r"[^\w.-]", "_", os.path.basename(name or "image")))
        os.makedirs(UPLOADS, exist_ok=True)
        with open(os.path.join(UPLOADS, fname), "wb") as f:
            f.write(blob)
        STATE["uploads"].append({"file": fname, "cat_id": p["cat_id"], "size": len(blob)})
    return {"status": True, "message": "Upload received", "upload_id": n, "file": fname}


def api(cmd, p, files, base):
    if "search_text" in p:
        return listing(p, base)
    if cmd == "contents":
        return contents(p, base)
    if cmd == "categories":
        return categories(p, base)
    if cmd == "config":
        return {"status": True, "analytics_id": DATA["analytics_id"], "reports": DATA["reports"]}
    if cmd.startswith("reports/"):
        return report(cmd[8:], p)
    if cmd.startswith("tags/"):
        return tags(cmd[5:], p, base)
    if cmd == "upload":
        return upload(p, files)
    if "cat_list" in p:
        return {"HD_WALLPAPER": [{"cid": str(c["cid"]), "category_name": c["name"],
                                  "category_image": "%simg/cat/c%s.png" % (base, c["cid"])}
                                 for c in DATA["categories"]]}
    if "update_view_count_wallpaper_id" in p:
        return bump(p["update_view_count_wallpaper_id"], "views")
    if "wallpaper_download_id" in p:
        return bump(p["wallpaper_download_id"], "downloads")
    return listing(p, base)


PRIVACY = ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>Privacy Policy</title></head>"
           "<body><h1>Privacy Policy</h1><p>This stand-in server keeps no personal data. Reports and "
           "uploads are held in memory and in local files only.</p></body></html>")


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = (json.dumps(body) if ctype == "application/json" else body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype + ("; charset=utf-8" if "image" not in ctype else ""))
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n else b""
        ctype = self.headers.get("Content-Type", "")
        params, files = {}, {}
        if ctype.startswith("multipart/form-data"):
            msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition")
                data = part.get_payload(decode=True) or b""
                if part.get_filename() is not None:
                    files[name] = (part.get_filename(), data)
                elif name:
                    params[name] = data.decode("utf-8", "replace")
        elif raw:
            params.update(parse_qsl(raw.decode("utf-8", "replace"), keep_blank_values=True))
        return params, files

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path.lstrip("/")
        base = "http://%s/" % (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        if path == "api.php":
            cmd = unquote(url.query.split("&", 1)[0].split("=", 1)[0])
            params = dict(parse_qsl(url.query, keep_blank_values=True))
            extra, files = self.body()
            params.update(extra)
            try:
                return self.send(200, api(cmd, params, files, base))
            except ApiError as e:
                return self.send(200, {"status": False, "message": str(e)})
        if path == "update":
            text = json.dumps({"update_dialog": DATA["update_dialog"], "promo_banner": DATA["promo_banner"]})
            return self.send(200, text.replace("{base}", base).encode())
        if path == "privacy":
            return self.send(200, PRIVACY, "text/html")
        if path == "install":
            with LOCK:
                STATE["installs"] += 1
            return self.send(200, {"status": True})
        m = re.match(r"img/(wall|cat)/.*?([wc])(\d+)\.png$", path)
        if m:
            obj = (WALLS if m.group(2) == "w" else CATS).get(m.group(3))
            if obj and (m.group(1) == "wall") == (m.group(2) == "w"):
                small = m.group(1) == "cat" or "/thumb/" in path
                return self.send(200, png(obj["color"], 64 if small else 512), "image/png")
        self.send(404, {"status": False, "message": "Not found"})

    do_GET = do_POST = handle_any


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8090)
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = ap.parse_args()
    load(args.data)
    srv = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Serving on http://127.0.0.1:%d/" % args.port, file=sys.stderr)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
