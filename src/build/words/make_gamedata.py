#!/usr/bin/env python3
# Builds the word store src/main/assets/gamedata and the empty user store src/main/assets/userdata.
# Run from the project root:  python3 src/build/words/make_gamedata.py
# (python3 standard library only). Commit the two generated files with the word lists.
#
# Input: src/build/words/<code>.txt for each language code. "[facil]", "[normal]", "[dificil]" start
# a table; "N: word word ..." gives words of category N (N >= 1, named by the string categoria_N);
# "#" starts a comment line. Words are stored in capitals, _id 1..N in file order, and palabra in
# the encoding of app.util.hash.WordHashes (encrypt/hashWord) under the key R.string.MY_APP_HASH:
#   Base64( (SHA1(utf8(word))[0:2] + utf8(word)) XOR SHA1(key + be32(0)) + SHA1(key + be32(1)) + ... )
import base64
import hashlib
import os
import sqlite3
import struct
import sys

KEY = "Hm2kP9xQ4vLr7Tz1"  # R.string.MY_APP_HASH
CODES = ["cs", "de", "en", "es", "fr", "hu", "it", "nl", "pt", "ru", "sk", "uk"]
TABLES = ["facil", "normal", "dificil"]
MIN_WORDS = 90  # WordPicker never repeats the last 75 picks of a difficulty

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.join(HERE, "..", "..", "main", "assets")


def encode(key, text):
    plain = text.encode("utf-8")
    data = hashlib.sha1(plain).digest()[:2] + plain
    stream = b""
    counter = 0
    while len(stream) < len(data):
        stream += hashlib.sha1(key.encode("utf-8") + struct.pack(">I", counter)).digest()
        counter += 1
    return base64.b64encode(bytes(a ^ b for a, b in zip(data, stream))).decode("ascii")


def read_words(code):
    tables = {}
    current = None
    with open(os.path.join(HERE, code + ".txt"), encoding="utf-8") as f:
        for n, line in enumerate(f, 1):
            line = line.strip()
            if not line or line.startswith("#"):
                continue
            if line.startswith("["):
                current = tables.setdefault(line.strip("[]"), [])
                continue
            cat, words = line.split(":", 1)
            cat = int(cat)
            if current is None or cat < 1:
                sys.exit("%s.txt:%d: bad line" % (code, n))
            for w in words.split():
                w = w.upper()
                if not w.isalpha():
                    sys.exit("%s.txt:%d: not a word: %s" % (code, n, w))
                current.append((cat, w))
    return tables


def build(path, version, fill=None):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE android_metadata (locale TEXT)")
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    db.execute("CREATE TABLE info (version INTEGER)")
    db.execute("INSERT INTO info VALUES (?)", (version,))
    if fill:
        fill(db)
    db.execute("PRAGMA user_version = %d" % version)  # SQLiteOpenHelper's version
    db.commit()
    db.execute("VACUUM")
    db.close()


def fill_words(db):
    for code in CODES:
        tables = read_words(code)
        for t in TABLES:
            words = tables.get(t, [])
            seen = set()
            for cat, w in words:
                if w in seen:
                    sys.exit("%s %s: duplicate %s" % (code, t, w))
                seen.add(w)
            if len(words) < MIN_WORDS:
                sys.exit("%s %s: only %d words" % (code, t, len(words)))
            name = "pal_%s_%s" % (code, t)
            db.execute("CREATE TABLE %s (_id INTEGER PRIMARY KEY, cat_id INTEGER, palabra TEXT)" % name)
            db.executemany("INSERT INTO %s (_id, cat_id, palabra) VALUES (?, ?, ?)" % name,
                           [(i + 1, cat, encode(KEY, w)) for i, (cat, w) in enumerate(words)])
            print("%s %d" % (name, len(words)))


if __name__ == "__main__":
    build(os.path.join(ASSETS, "gamedata"), 7, fill_words)
    build(os.path.join(ASSETS, "userdata"), 8)
