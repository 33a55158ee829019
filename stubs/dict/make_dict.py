#!/usr/bin/env python3
"""Builds the built-in dictionary zip src/main/assets/dict/dict_V<maj>.<min>.<rev>_<ts>.zip that
ResourceServe seeds the engine's resource dir from, and the newer one that the stand-in server
offers as a dictionary update (stubs/server/data/dict/, the same files plus the words of UPDATE_WORDS, with the
meme keywords and the newest sensitive-word list, and its version, that the same server serves). The files inside are the plain-text
formats read only by the libxtcime stand-in (stubs/native/xtcime.c), made from the sources here:
pinyin_map.txt, pinyin_table.txt, sensitive_word.txt, meme_dict.txt, handwrite.txt; plus
checksum.json (file name -> md5). Run from anywhere: python3 stubs/dict/make_dict.py"""
import hashlib, io, json, os, re, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
BUILDS = [  # (major, minor, revision, timestamp, output dir, with UPDATE_WORDS)
    (1, 2, 7, 1767225600, os.path.join(HERE, '..', '..', 'src', 'main', 'assets', 'dict'), False),
    (1, 2, 8, 1767312000, os.path.join(HERE, '..', 'server', 'data', 'dict'), True),
]
UPDATE_WORDS = ["shi'jie\t世界\t15000"]
CELLS, SIZE = 16, 48


def src(name):
    with open(os.path.join(HERE, name), encoding='utf-8') as f:
        return [l.rstrip('\r\n') for l in f if l.strip() and not l.startswith('#')]


def served():
    """the server's meme keywords (keyword<TAB>group) and its newest sensitive list with that list's version"""
    data = os.path.join(HERE, '..', 'server', 'data')
    meme = [k + '\t' + g for g, k, _ in (l.split('\t') for l in src(os.path.join(data, 'gif_keywords.tsv')))]
    lists = {int(m.group(1)): n for n in os.listdir(os.path.join(data, 'sensitive'))
             for m in [re.match(r'sensitive_word_(\d+)\.txt$', n)] if m}
    version = max(lists)
    return meme, src(os.path.join(data, 'sensitive', lists[version])), version


def raster(strokes):
    """strokes in a 16x16 box -> 48x48 ink (about 3 px wide, like a finger stroke)."""
    ink = [[0] * SIZE for _ in range(SIZE)]
    for s in strokes.split(';'):
        a, b = s.split('-')
        x1, y1 = (int(v) * 3 + 1 for v in a.split(','))
        x2, y2 = (int(v) * 3 + 1 for v in b.split(','))
        n = max(abs(x2 - x1), abs(y2 - y1), 1)
        for i in range(n + 1):
            x = round(x1 + (x2 - x1) * i / n)
            y = round(y1 + (y2 - y1) * i / n)
            for dx in (-1, 0, 1):
                for dy in (-1, 0, 1):
                    if 0 <= x + dx < SIZE and 0 <= y + dy < SIZE:
                        ink[y + dy][x + dx] = 1
    return ink


def normalise(ink):
    """the same scaling into a 16x16 box as hw_normalise in xtcime.c"""
    pts = [(x, y) for y in range(SIZE) for x in range(SIZE) if ink[y][x]]
    minx = min(p[0] for p in pts); maxx = max(p[0] for p in pts)
    miny = min(p[1] for p in pts); maxy = max(p[1] for p in pts)
    bw, bh = maxx - minx + 1, maxy - miny + 1
    side = max(bw, bh)
    ox, oy = (side - bw) // 2, (side - bh) // 2
    cells = [0] * (CELLS * CELLS)
    for x, y in pts:
        gx = (x - minx + ox) * CELLS // side
        gy = (y - miny + oy) * CELLS // side
        cells[gy * CELLS + gx] = 1
    return ''.join(map(str, cells))


def build(MAJ, MIN, REV, TS, OUT_DIR, extra):
    table = src('pinyin_table.txt') + (UPDATE_WORDS if extra else [])
    meme, sens, server = served() if extra else (src('meme_dict.txt'), src('sensitive_word.txt'), 0)
    files = {
        'pinyin_map.bin': 'STUB-MAP 1\n' + '\n'.join(src('pinyin_map.txt')) + '\n',
        'pinyin_table.bin': 'STUB-TABLE 1\n' + '\n'.join(table) + '\n',
        'sensitive_word.bin': 'STUB-SENS %d %d %d %d\n' % (MAJ, MIN, REV, server) + '\n'.join(sens) + '\n',
        'meme_dict.bin': 'STUB-MEME %d %d %d\n' % (MAJ, MIN, REV) + '\n'.join(meme) + '\n',
    }
    hw = [l.split('\t') for l in src('handwrite.txt')]
    files['handwrite_tokenizer.bin'] = ''.join(c + '\n' for c, _ in hw)
    files['handwrite.mnn'] = 'STUB-HW 1 16\n' + ''.join(normalise(raster(s)) + '\n' for _, s in hw)
    data = {k: v.encode('utf-8') for k, v in files.items()}
    data['checksum.json'] = json.dumps({k: hashlib.md5(v).hexdigest() for k, v in sorted(data.items())},
                                       indent=1, sort_keys=True).encode('utf-8')
    os.makedirs(OUT_DIR, exist_ok=True)
    name = 'dict_V%d.%d.%d_%d.zip' % (MAJ, MIN, REV, TS)
    for old in os.listdir(OUT_DIR):
        if old.startswith('dict_') and old.endswith('.zip') and old != name:
            os.remove(os.path.join(OUT_DIR, old))
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        for k in sorted(data):
            info = zipfile.ZipInfo(k, date_time=(2026, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o644 << 16
            z.writestr(info, data[k])
    with open(os.path.join(OUT_DIR, name), 'wb') as f:
        f.write(buf.getvalue())
    print(os.path.normpath(os.path.join(OUT_DIR, name)))


def main():
    for b in BUILDS:
        build(*b)


if __name__ == '__main__':
    main()
