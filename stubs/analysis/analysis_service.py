#!/usr/bin/env python3
"""Stand-in for the outside text-analysis/AI service behind `python.url` (not part of the program).

The program calls a separate analysis service on python.url + ":5051" and ":5052"; no published package
does that work, so this file stands in for it. Python 3 standard library only (http.server); PDF text
comes from poppler's `pdftotext` when it is installed (Debian package poppler-utils).

It shares the program's file tree: it reads the absolute file paths it is handed, writes its results as
JSON where the program later reads them, and calls the program back. Everything it answers is computed
from the text of those files (no canned answers):
  text       plain text (.txt .csv .md .xml .html .json ...: UTF-8, else GB18030), .docx (word/document.xml),
             .pdf (pdftotext, one item per page)
  keywords   most frequent terms (Latin words; runs of 2-8 Chinese characters that are not mere pieces of
             a longer run; stop words dropped)
  catalogue  per requested field: "<label>：value" in the text, else title = first line, date = first date
             in the text (YYYY-MM-DD), year, document number (e.g. 国发〔2024〕3号), keywords, page count

Port 5051
  POST /file_upload         {id, code, type: 'uploadFile'|'zhulu', save_path, path: [abs file], keywords}
        For each file writes <dir>/<name without ext>/<name without ext>.json, <dir> = save_path, or the
        file's own folder when save_path is empty: {"data": [{"page": n, "content": text}], "keywords": [...],
        ...} (read back by getAnalysisedText / doHandleEnterAnalysis: every *.json there, data[].content).
        Answers {"status": "200", ...} (HTTP 404 when a file is missing, 400 on a bad body), then calls back
        in the background: type 'uploadFile' -> POST <program>/api/collect/isAnalysisOk
        {"archivesId": id, "status": 1 (text found) | 2 (no text could be read)}; type 'zhulu' ->
        POST <program>/api/ai/assistEnterAnalysis {"id": id}. The first call waits ANALYSIS_CALLBACK_DELAY
        seconds (default 2: the program commits its rows only after this service answered) and is repeated
        a few times while the program does not yet find the row.
  POST /file_upload/zhulu   {code, path: [abs file], keywords: '{"field_name": "中文名", ...}'}
        Writes the same JSON beside each file and answers {"status": "200", "id": <new id>, "code",
        "result": {field_name: value}, "files": [...]}; the answer is kept under $ARCHIVES_DATA/analysis/zhulu.
  POST /get_ai_result/zhulu {code, id}  -> the kept answer of that id (HTTP 404 when unknown).
  POST /stub/callback       {"url": "http://127.0.0.1:<port>"}  sets where the program is called back
        (stand-in control, for tests on a random port; default env ARCHIVES_URL, else
        http://127.0.0.1:$SERVER_PORT, else http://127.0.0.1:8000).
Port 5052
  POST /fileParsing         {code, path: [abs file]} -> {"status": "200", "code", "content": all text,
        "keywords": [...], "data": [{"file_name", "file_path", "content", "page_num", "keywords"}]}
        (answers before the program deletes the files).

Run:  python3 stubs/analysis/analysis_service.py    (env ANALYSIS_HOST, default 127.0.0.1; ARCHIVES_DATA)
Stop: SIGTERM / Ctrl-C.
"""

import json
import os
import re
import shutil
import signal
import subprocess
import sys
import threading
import time
import urllib.error
import urllib.request
import uuid
import zipfile
from collections import Counter
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.etree import ElementTree

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), "..", ".."))
DATA = os.environ.get("ARCHIVES_DATA") or os.path.join(ROOT, "data")
ZHULU_DIR = os.path.join(DATA, "analysis", "zhulu")
HOST = os.environ.get("ANALYSIS_HOST", "127.0.0.1")
CALLBACK_DELAY = float(os.environ.get("ANALYSIS_CALLBACK_DELAY", "2"))
CALLBACK = {"url": os.environ.get("ARCHIVES_URL")
            or "http://127.0.0.1:" + os.environ.get("SERVER_PORT", "8000")}


def log(*args):
    print(datetime.now().strftime("%Y-%m-%d %H:%M:%S"), *args, flush=True)


# ---------------------------------------------------------------- text of a file

def decode(raw):
    for enc in ("utf-8-sig", "gb18030"):
        try:
            return raw.decode(enc)
        except UnicodeDecodeError:
            pass
    return raw.decode("utf-8", "replace")


W = "{http://schemas.openxmlformats.org/wordprocessingml/2006/main}"


def docx_text(path):
    with zipfile.ZipFile(path) as z:
        root = ElementTree.fromstring(z.read("word/document.xml"))
    lines = []
    for p in root.iter(W + "p"):
        parts = []
        for el in p.iter():
            if el.tag == W + "t":
                parts.append(el.text or "")
            elif el.tag == W + "tab":
                parts.append("\t")
            elif el.tag in (W + "br", W + "cr"):
                parts.append("\n")
        lines.append("".join(parts))
    return "\n".join(lines)


def pdf_pages(path):
    exe = shutil.which("pdftotext")
    if not exe:
        raise RuntimeError("pdftotext (poppler-utils) is not installed")
    out = subprocess.run([exe, "-enc", "UTF-8", path, "-"], capture_output=True, check=True).stdout
    pages = out.decode("utf-8", "replace").split("\f")
    if pages and not pages[-1].strip():
        pages.pop()
    return pages


TEXT_TYPES = {".txt", ".text", ".csv", ".md", ".xml", ".html", ".htm", ".json", ".log"}


def read_pages(path):
    """List of page texts; [] when the file holds no readable text."""
    ext = os.path.splitext(path)[1].lower()
    if ext == ".pdf":
        return pdf_pages(path)
    if ext == ".docx":
        return [docx_text(path)]
    if ext in TEXT_TYPES:
        with open(path, "rb") as f:
            return [decode(f.read())]
    return []


# ---------------------------------------------------------------- what is derived from the text

STOP_CHARS = set("的了是在和与及等为对于其这那之也而或并将把被从个我你他她它们就都")
STOP_WORDS = {"the", "and", "for", "are", "was", "were", "with", "that", "this", "from", "have", "has", "not",
              "but", "you", "your", "our", "their", "its", "they", "them", "will", "would", "can", "all", "any",
              "into", "than", "then", "there", "these", "those", "which", "what", "when", "who", "how", "also",
              "been", "being", "each", "per", "page"}
CJK_RUN = re.compile(r"[\u4e00-\u9fff]+")
LATIN_WORD = re.compile(r"[A-Za-z][A-Za-z0-9_\-]{2,}")


MAX_GRAM = 8


def keywords(text, top=10):
    """Most frequent terms: Latin words, and runs of 2-8 Chinese characters that do not begin or end with a
    stop character and are not just a piece of one longer run (a run that nearly always has the same
    character before or after it is such a piece)."""
    text = text[:200000]
    counts = Counter()
    for w in LATIN_WORD.findall(text):
        w = w.lower()
        if w not in STOP_WORDS:
            counts[w] += 1
    grams = Counter()
    for run in CJK_RUN.findall(text):
        for n in range(2, MAX_GRAM + 2):
            for i in range(len(run) - n + 1):
                grams[run[i:i + n]] += 1
    left, right = Counter(), Counter()
    for g, c in grams.items():
        if len(g) > 2:
            right[g[:-1]] = max(right[g[:-1]], c)
            left[g[1:]] = max(left[g[1:]], c)
    for g, c in grams.items():
        if len(g) > MAX_GRAM or g[0] in STOP_CHARS or g[-1] in STOP_CHARS:
            continue
        if max(left[g], right[g]) >= 0.75 * c:
            continue
        counts[g] = c
    ranked = sorted(counts.items(), key=lambda kv: (-kv[1], -len(kv[0]), kv[0]))
    frequent = [kv for kv in ranked if kv[1] >= 2]
    return [{"word": w, "count": c} for w, c in (frequent or ranked)[:top]]


DATE_PATTERNS = [
    re.compile(r"((?:19|20)\d{2})\s*年\s*(\d{1,2})\s*月\s*(\d{1,2})\s*日"),
    re.compile(r"((?:19|20)\d{2})[-/.](\d{1,2})[-/.](\d{1,2})(?!\d)"),
    re.compile(r"(?<!\d)((?:19|20)\d{2})(\d{2})(\d{2})(?!\d)"),
]
CN_DIGITS = {"〇": "0", "○": "0", "零": "0", "一": "1", "二": "2", "三": "3", "四": "4", "五": "5",
             "六": "6", "七": "7", "八": "8", "九": "9"}
CN_DATE = re.compile(r"([〇○零一二三四五六七八九]{4})年([一二三四五六七八九十]{1,3})月([一二三四五六七八九十]{1,3})日")


def cn_number(s):
    if "十" not in s:
        return int("".join(CN_DIGITS[c] for c in s))
    tens, _, ones = s.partition("十")
    return (int(CN_DIGITS[tens]) if tens else 1) * 10 + (int(CN_DIGITS[ones]) if ones else 0)


def find_date(text):
    """First valid date in the text, as YYYY-MM-DD ('' when none)."""
    found = []
    for pat in DATE_PATTERNS:
        for m in pat.finditer(text):
            found.append((m.start(), int(m.group(1)), int(m.group(2)), int(m.group(3))))
    for m in CN_DATE.finditer(text):
        try:
            found.append((m.start(), cn_number(m.group(1)), cn_number(m.group(2)), cn_number(m.group(3))))
        except (KeyError, ValueError):
            pass
    for _, y, mo, d in sorted(found):
        try:
            return datetime(y, mo, d).strftime("%Y-%m-%d")
        except ValueError:
            continue
    return ""


DOC_NO = re.compile(r"[\u4e00-\u9fffA-Za-z]{1,12}\s*[〔\[［【(（]\s*(?:19|20)\d{2}\s*[〕\]］】)）]\s*\d{1,5}\s*号")


def first_line(text):
    for line in text.splitlines():
        line = line.strip()
        if line:
            return line[:200]
    return ""


def labelled(text, label):
    """Value written as '<label>：value' (or ':') on a line of the text."""
    m = re.search(r"(?m)^\s*" + re.escape(label) + r"\s*[:：]\s*(\S.*?)\s*$", text)
    return m.group(1) if m else ""


def catalogue(text, page_num, fields):
    """fields: {field_name: Chinese field name} as the program sends them; value per field from the text."""
    words = keywords(text, 5)
    date = find_date(text)
    result = {}
    for name, cn in fields.items():
        cn = str(cn or "")
        key = str(name).lower()
        value = labelled(text, cn) if cn else ""
        if not value:
            if any(s in cn for s in ("题名", "标题", "名称")) or key in ("maintitle", "title"):
                value = first_line(text)
            elif "年度" in cn or "年份" in cn or "year" in key:
                value = date[:4]
            elif "日期" in cn or "时间" in cn or "date" in key:
                value = date
            elif "文号" in cn or key == "doc_no":
                m = DOC_NO.search(text)
                value = re.sub(r"\s+", "", m.group(0)) if m else ""
            elif "关键词" in cn or "主题词" in cn or "keyword" in key:
                value = " ".join(w["word"] for w in words)
            elif "页数" in cn or key in ("page_num", "pages"):
                value = str(page_num)
        result[name] = value
    return result


# ---------------------------------------------------------------- requests

class BadRequest(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def paths_of(body):
    paths = body.get("path")
    if isinstance(paths, str):
        paths = [paths]
    if not isinstance(paths, list) or not paths:
        raise BadRequest(400, "path: list of files expected")
    for p in paths:
        if not isinstance(p, str) or not os.path.isfile(p):
            raise BadRequest(404, "file not found: %s" % p)
    return paths


def analyse(path):
    try:
        pages = read_pages(path)
        error = ""
    except Exception as e:  # unreadable file: no text
        pages, error = [], "%s: %s" % (type(e).__name__, e)
    text = "\n".join(pages)
    return {"file_name": os.path.basename(path), "file_path": path, "pages": pages, "text": text,
            "page_num": len(pages), "keywords": keywords(text), "error": error}


def write_result(info, save_dir, extra):
    """<save_dir or file folder>/<stem>/<stem>.json, read back by the program."""
    stem = os.path.splitext(info["file_name"])[0]
    folder = os.path.join(save_dir or os.path.dirname(info["file_path"]), stem)
    os.makedirs(folder, exist_ok=True)
    out = os.path.join(folder, stem + ".json")
    doc = dict(extra)
    doc.update({"file_name": info["file_name"], "page_num": info["page_num"],
                "data": [{"page": i + 1, "content": c} for i, c in enumerate(info["pages"]) if c.strip()],
                "keywords": info["keywords"],
                "analysis_time": datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
    with open(out, "w", encoding="utf-8") as f:
        json.dump(doc, f, ensure_ascii=False)
    return out


def call_back(path, body, needs_data):
    """POST to the program; repeated while it does not answer 200 (or answers data null when needs_data)."""
    time.sleep(CALLBACK_DELAY)
    for attempt in range(10):
        url = CALLBACK["url"].rstrip("/") + path
        req = urllib.request.Request(url, data=json.dumps(body).encode("utf-8"), method="POST",
                                     headers={"Content-Type": "application/json"})
        try:
            with urllib.request.urlopen(req, timeout=30) as resp:
                answer = json.loads(resp.read().decode("utf-8") or "{}")
            if not needs_data or answer.get("data") is not None:
                log("callback", url, body, "->", resp.status)
                return
            log("callback", url, body, "-> row not there yet")
        except (urllib.error.URLError, OSError, ValueError) as e:
            log("callback", url, body, "->", e)
        time.sleep(1 + attempt)
    log("callback given up", path, body)


def file_upload(body):
    paths = paths_of(body)
    kind = body.get("type") or "uploadFile"
    save_dir = body.get("save_path") or ""
    fields = parse_fields(body.get("keywords"))
    files = []
    for p in paths:
        info = analyse(p)
        out = write_result(info, save_dir, {"id": body.get("id"), "code": body.get("code"), "type": kind})
        entry = {"path": p, "json": out, "page_num": info["page_num"], "keywords": info["keywords"]}
        if fields:
            entry["result"] = catalogue(info["text"], info["page_num"], fields)
        if info["error"]:
            entry["error"] = info["error"]
        files.append((entry, bool(info["text"].strip())))
    ident = body.get("id")
    if ident is not None:
        if kind == "zhulu":
            job = ("/api/ai/assistEnterAnalysis", {"id": ident}, True)
        else:
            ok = all(has_text for _, has_text in files)
            job = ("/api/collect/isAnalysisOk", {"archivesId": ident, "status": 1 if ok else 2}, False)
        threading.Thread(target=call_back, args=job, daemon=True).start()
    return {"status": "200", "message": "accepted", "id": ident, "type": kind,
            "files": [entry for entry, _ in files]}


def parse_fields(raw):
    if isinstance(raw, dict):
        return raw
    if isinstance(raw, str) and raw.strip():
        try:
            value = json.loads(raw)
            return value if isinstance(value, dict) else {}
        except ValueError:
            return {}
    return {}


def zhulu(body):
    paths = paths_of(body)
    fields = parse_fields(body.get("keywords"))
    ident = uuid.uuid4().hex
    texts, files, pages = [], [], 0
    for p in paths:
        info = analyse(p)
        write_result(info, "", {"id": ident, "code": body.get("code"), "type": "zhulu"})
        texts.append(info["text"])
        pages += info["page_num"]
        files.append({"path": p, "page_num": info["page_num"], "keywords": info["keywords"]})
    text = "\n".join(texts)
    answer = {"status": "200", "id": ident, "code": body.get("code"),
              "result": catalogue(text, pages, fields), "keywords": keywords(text), "files": files}
    os.makedirs(ZHULU_DIR, exist_ok=True)
    with open(os.path.join(ZHULU_DIR, ident + ".json"), "w", encoding="utf-8") as f:
        json.dump(answer, f, ensure_ascii=False)
    return answer


def zhulu_result(body):
    ident = str(body.get("id") or "")
    if not re.fullmatch(r"[0-9a-f]{32}", ident):
        raise BadRequest(404, "unknown id")
    try:
        with open(os.path.join(ZHULU_DIR, ident + ".json"), encoding="utf-8") as f:
            answer = json.load(f)
    except FileNotFoundError:
        raise BadRequest(404, "unknown id")
    if body.get("code") is not None and answer.get("code") is not None \
            and str(body["code"]) != str(answer["code"]):
        raise BadRequest(404, "unknown id")
    return answer


def file_parsing(body):
    paths = paths_of(body)
    data, texts = [], []
    for p in paths:
        info = analyse(p)
        texts.append(info["text"])
        item = {"file_name": info["file_name"], "file_path": p, "content": info["text"],
                "page_num": info["page_num"], "keywords": info["keywords"]}
        if info["error"]:
            item["error"] = info["error"]
        data.append(item)
    text = "\n".join(texts)
    return {"status": "200", "code": body.get("code"), "content": text, "keywords": keywords(text), "data": data}


def set_callback(body):
    url = body.get("url")
    if not isinstance(url, str) or not re.match(r"https?://", url):
        raise BadRequest(400, "url expected")
    CALLBACK["url"] = url
    return {"status": "200", "url": url}


ROUTES = {
    5051: {"/file_upload": file_upload, "/file_upload/zhulu": zhulu, "/get_ai_result/zhulu": zhulu_result,
           "/stub/callback": set_callback},
    5052: {"/fileParsing": file_parsing},
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send_json(self, code, doc):
        raw = json.dumps(doc, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_POST(self):
        route = ROUTES[self.server.server_address[1]].get(self.path.split("?")[0].rstrip("/") or "/")
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        if route is None:
            return self.send_json(404, {"status": "404", "message": "no such path"})
        try:
            body = json.loads(raw.decode("utf-8") or "{}")
            if not isinstance(body, dict):
                raise BadRequest(400, "JSON object expected")
            self.send_json(200, route(body))
        except ValueError:
            self.send_json(400, {"status": "400", "message": "JSON object expected"})
        except BadRequest as e:
            self.send_json(e.code, {"status": str(e.code), "message": str(e)})
        except Exception as e:
            log("error", self.path, repr(e))
            self.send_json(500, {"status": "500", "message": repr(e)})

    def do_GET(self):
        self.send_json(405, {"status": "405", "message": "POST only"})

    def log_message(self, fmt, *args):
        log("%s:%d" % self.server.server_address, fmt % args)


def main():
    servers = [ThreadingHTTPServer((HOST, port), Handler) for port in ROUTES]
    for s in servers:
        s.daemon_threads = True
        threading.Thread(target=s.serve_forever, daemon=True).start()
    log("analysis stand-in on %s ports %s, data %s, callbacks to %s"
        % (HOST, ", ".join(str(p) for p in ROUTES), DATA, CALLBACK["url"]))
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    stop.wait()
    for s in servers:
        s.shutdown()
        s.server_close()
    log("stopped")


if __name__ == "__main__":
    sys.exit(main())
