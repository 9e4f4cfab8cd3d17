#!/usr/bin/env python3
"""Stand-in server: plays the two servers that the app and its USBeacon library talk to, which
can't be had here. It answers on 127.0.0.1:8765 (the port that res/values/strings.xml names; another
may be given as the first argument) and computes every reply from the request and data.json:

  POST /GetPunchLog       {Userid, Passwd, LogType D|W|M}  -> {Status, PunchLog | Message}
  POST /GetBlueWifiData   {Userid, Passwd, UuId}           -> {Status, BeaconWifiData | Message}
  GET  /api/func?func=managerLogin&login_type=normal&account=..&password=..  -> XML status, data_uuid
  GET  /api/func?func=managerLogin&login_type=facebook&account=..            -> XML status, data_uuid
  GET  /api/func?func=getDataquery&dataquery_uuid=..&time_stamp=..          -> XML status, zipPath
  GET  /USBeaconList.zip?dataquery_uuid=..   -> a zip holding myxml.xml, one <beacon/> a beacon
"""
import datetime
import io
import json
import os
import sys
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse
from xml.sax.saxutils import escape, quoteattr

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
LOG_DAYS = {"D": 1, "W": 7, "M": 30}


def user_of(request):
    for user in DATA["users"]:
        if user["Userid"] == request.get("Userid") and user["Passwd"] == request.get("Passwd"):
            return user
    return None


def punch_log(request):
    user = user_of(request)
    if user is None:
        return {"Status": "N", "Message": "帳號或密碼錯誤"}
    if request.get("LogType") not in LOG_DAYS:
        return {"Status": "N", "Message": "查詢類型錯誤"}
    now = datetime.datetime.now()
    punches = []
    for days, time_of_day in user["punches"]:
        if days < LOG_DAYS[request["LogType"]]:
            day = (now - datetime.timedelta(days=days)).date()
            punches.append("%s %s" % (day.isoformat(), time_of_day))
    return {"Status": "Y", "PunchLog": sorted(punches, reverse=True)}


def beacon_wifi_data(request):
    if user_of(request) is None:
        return {"Status": "N", "Message": "帳號或密碼錯誤"}
    return {"Status": "Y", "BeaconWifiData": DATA["places"]}


def xml_reply(**fields):
    body = "".join("<%s>%s</%s>" % (k, escape(v), k) for k, v in fields.items())
    return '<?xml version="1.0" encoding="utf-8"?><result>%s</result>' % body


def usbeacon_func(query, host):
    account = DATA["usbeacon"]
    func = query.get("func")
    if func == "managerLogin":
        if query.get("login_type") == "normal":
            ok = query.get("account") == account["account"] and query.get("password") == account["password"]
        else:
            ok = query.get("login_type") == "facebook" and query.get("account") == account["facebook"]
        return xml_reply(status="success", data_uuid=account["data_uuid"]) if ok else xml_reply(status="failed")
    if func == "getDataquery" and query.get("dataquery_uuid") == account["data_uuid"]:
        zip_url = "http://%s/USBeaconList.zip?%s" % (host, urlencode({"dataquery_uuid": account["data_uuid"]}))
        return xml_reply(status="success", zipPath=zip_url)
    return xml_reply(status="failed")


def beacon_zip():
    beacons = "".join('<beacon beaconUuid=%s major="%d" minor="%d"/>'
                      % (quoteattr(b["beaconUuid"]), b["major"], b["minor"]) for b in DATA["usbeacon"]["beacons"])
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w") as z:
        z.writestr("myxml.xml", '<?xml version="1.0" encoding="utf-8"?><BeaconList>%s</BeaconList>' % beacons)
    return out.getvalue()


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, content_type):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        routes = {"/GetPunchLog": punch_log, "/GetBlueWifiData": beacon_wifi_data}
        path = urlparse(self.path).path
        if path not in routes:
            return self.reply(404, "not found", "text/plain")
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.reply(400, "bad json", "text/plain")
        self.reply(200, json.dumps(routes[path](request), ensure_ascii=False), "application/json; charset=utf-8")

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/api/func":
            self.reply(200, usbeacon_func(query, self.headers.get("Host")), "text/xml; charset=utf-8")
        elif url.path == "/USBeaconList.zip" and query.get("dataquery_uuid") == DATA["usbeacon"]["data_uuid"]:
            self.reply(200, beacon_zip(), "application/zip")
        else:
            self.reply(404, "not found", "text/plain")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("stand-in server on http://127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
