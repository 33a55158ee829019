/*
 * Stand-in for libxtcime.so, the maker's native input engine behind
 * com.brirevan.xtcime.nativeimpl.NativeService (pinyin K9/K26 conversion, handwriting recogniser,
 * sensitive-word and meme dictionaries). The real library and its dictionary formats cannot be had;
 * this is a small engine of its own on plain-text dictionaries that only this stand-in reads:
 *
 *   pinyin_map.bin          "STUB-MAP 1", then one pinyin syllable per line
 *   pinyin_table.bin        "STUB-TABLE 1", then "syl'syl<TAB>word<TAB>freq" per line (UTF-8)
 *   sensitive_word.bin      "STUB-SENS maj min rev server", then one word per line
 *                           (written by makeSensitiveDict from <path>sensitive_word.txt)
 *   meme_dict.bin           "STUB-MEME maj min rev", then "keyword<TAB>groupId" per line
 *                           (written by makeMemeDict from <path>meme_dict.txt)
 *   handwrite_tokenizer.bin one character per line
 *   handwrite.mnn           "STUB-HW 1 16", then per character (same order) one line of 16x16
 *                           '0'/'1' cells of its ink, scaled into the box; recognition is the
 *                           nearest template (overlap within one cell, both ways), not MNN.
 *
 * A missing pinyin map/table or an unknown magic makes initEngine return 1, so the Java side falls
 * back to its backup dictionary. All engine state is process-global under one mutex; sessions are
 * kept in a small table keyed by a counter that starts at 1. Positions are code points.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef uint32_t u32;

#define RAWMAX 64
#define MAXSYL 16
#define ZONEB_MAX 32
#define HW_CELLS 16
#define HW_SIZE 48
#define HW_TOP 10

enum { T_PHRASE = 0, T_COMPLETION = 1, T_SENTENCE = 2, T_RECOMMEND = 3, T_HANDWRITE = 4, T_MEME = 5 };
enum { M_K9 = 0, M_K26 = 1, M_NSL = 2, M_HW = 3, M_VOICE = 4 };

/* ------------------------------------------------------------------ code point strings */

typedef struct {
    u32 *v;
    int n, cap;
} ustr;

static void us_reserve(ustr *s, int need) {
    if (need <= s->cap) return;
    int cap = s->cap ? s->cap : 16;
    while (cap < need) cap *= 2;
    u32 *nv = (u32 *) realloc(s->v, sizeof(u32) * cap);
    if (!nv) abort();
    s->v = nv;
    s->cap = cap;
}

static void us_free(ustr *s) {
    free(s->v);
    s->v = NULL;
    s->n = s->cap = 0;
}

static void us_insert(ustr *s, int pos, const u32 *src, int n) {
    if (n <= 0) return;
    if (pos < 0) pos = 0;
    if (pos > s->n) pos = s->n;
    us_reserve(s, s->n + n);
    memmove(s->v + pos + n, s->v + pos, sizeof(u32) * (s->n - pos));
    memcpy(s->v + pos, src, sizeof(u32) * n);
    s->n += n;
}

static void us_append(ustr *s, const u32 *src, int n) { us_insert(s, s->n, src, n); }

static void us_erase(ustr *s, int pos, int n) {
    if (pos < 0 || n <= 0 || pos >= s->n) return;
    if (pos + n > s->n) n = s->n - pos;
    memmove(s->v + pos, s->v + pos + n, sizeof(u32) * (s->n - pos - n));
    s->n -= n;
}

static void us_set(ustr *s, const u32 *src, int n) {
    s->n = 0;
    us_append(s, src, n);
}

/* UTF-8 -> code points (invalid bytes are taken as Latin-1). Returns a malloc'd array. */
static u32 *utf8_decode(const char *p, int len, int *outn) {
    u32 *out = (u32 *) malloc(sizeof(u32) * (len + 1));
    int n = 0, i = 0;
    const unsigned char *s = (const unsigned char *) p;
    while (i < len) {
        u32 c = s[i];
        int extra = 0;
        if (c >= 0xF0 && c < 0xF8) { c &= 0x07; extra = 3; }
        else if (c >= 0xE0) { c &= 0x0F; extra = 2; }
        else if (c >= 0xC0) { c &= 0x1F; extra = 1; }
        if (extra) {
            int ok = 1;
            for (int k = 1; k <= extra; k++) {
                if (i + k >= len || (s[i + k] & 0xC0) != 0x80) { ok = 0; break; }
            }
            if (ok) {
                for (int k = 1; k <= extra; k++) c = (c << 6) | (s[i + k] & 0x3F);
                out[n++] = c;
                i += extra + 1;
                continue;
            }
        }
        out[n++] = s[i];
        i++;
    }
    *outn = n;
    return out;
}

/* jstring (UTF-16) -> code points; unpaired surrogates are kept as they are. */
static void us_from_jstring(JNIEnv *env, jstring js, ustr *out) {
    out->n = 0;
    if (!js) return;
    jsize len = (*env)->GetStringLength(env, js);
    if (len <= 0) return;
    jchar *buf = (jchar *) malloc(sizeof(jchar) * len);
    (*env)->GetStringRegion(env, js, 0, len, buf);
    us_reserve(out, len);
    for (jsize i = 0; i < len; i++) {
        u32 c = buf[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < len && buf[i + 1] >= 0xDC00 && buf[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (buf[i + 1] - 0xDC00);
            i++;
        }
        out->v[out->n++] = c;
    }
    free(buf);
}

static jstring new_jstring(JNIEnv *env, const u32 *v, int n) {
    jchar *buf = (jchar *) malloc(sizeof(jchar) * (2 * n + 1));
    int m = 0;
    for (int i = 0; i < n; i++) {
        u32 c = v[i];
        if (c >= 0x10000 && c <= 0x10FFFF) {
            c -= 0x10000;
            buf[m++] = (jchar) (0xD800 + (c >> 10));
            buf[m++] = (jchar) (0xDC00 + (c & 0x3FF));
        } else {
            buf[m++] = (jchar) c;
        }
    }
    jstring s = (*env)->NewString(env, buf, m);
    free(buf);
    return s;
}

static jstring new_jstring_ascii(JNIEnv *env, const char *s) {
    int n = (int) strlen(s);
    u32 *v = (u32 *) malloc(sizeof(u32) * (n + 1));
    for (int i = 0; i < n; i++) v[i] = (unsigned char) s[i];
    jstring r = new_jstring(env, v, n);
    free(v);
    return r;
}

static char *jstring_utf8(JNIEnv *env, jstring js) {
    if (!js) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    if (!c) return NULL;
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, js, c);
    return r;
}

/* ------------------------------------------------------------------ files */

static char *read_file(const char *path, long *outlen) {
    if (!path) return NULL;
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    if (fseek(f, 0, SEEK_END) != 0) { fclose(f); return NULL; }
    long len = ftell(f);
    if (len < 0) { fclose(f); return NULL; }
    rewind(f);
    char *buf = (char *) malloc(len + 1);
    if (fread(buf, 1, len, f) != (size_t) len) { fclose(f); free(buf); return NULL; }
    fclose(f);
    buf[len] = 0;
    *outlen = len;
    return buf;
}

/* Splits buf in place into lines (LF or CRLF); returns the count, lines in *out (malloc'd). */
static int split_lines(char *buf, long len, char ***out) {
    int cap = 64, n = 0;
    char **lines = (char **) malloc(sizeof(char *) * cap);
    char *p = buf, *end = buf + len;
    while (p < end) {
        char *nl = memchr(p, '\n', end - p);
        char *e = nl ? nl : end;
        if (e > p && e[-1] == '\r') e[-1] = 0;
        *e = 0;
        if (n == cap) { cap *= 2; lines = (char **) realloc(lines, sizeof(char *) * cap); }
        lines[n++] = p;
        p = e + 1;
    }
    *out = lines;
    return n;
}

static int write_file_atomic(const char *path, const char *data, size_t len) {
    size_t pl = strlen(path);
    char *tmp = (char *) malloc(pl + 5);
    memcpy(tmp, path, pl);
    memcpy(tmp + pl, ".tmp", 5);
    FILE *f = fopen(tmp, "wb");
    if (!f) { free(tmp); return 0; }
    int ok = fwrite(data, 1, len, f) == len;
    if (fclose(f) != 0) ok = 0;
    if (ok && rename(tmp, path) != 0) ok = 0;
    if (!ok) remove(tmp);
    free(tmp);
    return ok;
}

/* ------------------------------------------------------------------ dictionaries */

typedef struct {
    char *s;      /* letters */
    char *d;      /* keypad digits */
    int len;
    int weight;   /* frequency of its best single character */
} Syl;

typedef struct {
    char *letters;   /* key without delimiters */
    char *digits;    /* keypad digits of letters */
    char *preedit;   /* key with ' delimiters */
    int len;
    int nsyl;
    unsigned char bound[MAXSYL + 1]; /* start offset of each syllable, bound[nsyl] = len */
    u32 *word;
    int wlen;
    int freq;
} Entry;

typedef struct {
    u32 *w;
    int n;
    int group;
} Word;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;

static int g_inited = 0;
static Syl *g_syl = NULL;
static int g_nsyl = 0;
static Entry *g_ent = NULL;
static int g_nent = 0;
static Word *g_sens = NULL;
static int g_nsens = 0;
static int g_sens_ver[4] = {0, 0, 0, 0};
static Word *g_meme = NULL;
static int g_nmeme = 0;

static int g_mem_enable = 0;
static int g_rec_enable = 1;
static int g_sens_dismiss = 0;
static int g_sens_asterisk = 0;

static int g_hw_inited = 0;
static Word *g_hw_chars = NULL;
static unsigned char (*g_hw_tpl)[HW_CELLS * HW_CELLS] = NULL;
static int g_hw_n = 0;

static const char KEYPAD[26] = {
    '2', '2', '2', '3', '3', '3', '4', '4', '4', '5', '5', '5', '6',
    '6', '6', '7', '7', '7', '7', '8', '8', '8', '9', '9', '9', '9'};
static const char *KEY_LETTERS[10] = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

static char *to_digits(const char *letters, int len) {
    char *d = (char *) malloc(len + 1);
    for (int i = 0; i < len; i++) {
        char c = letters[i];
        d[i] = (c >= 'a' && c <= 'z') ? KEYPAD[c - 'a'] : c;
    }
    d[len] = 0;
    return d;
}

static void free_words(Word **w, int *n) {
    for (int i = 0; i < *n; i++) free((*w)[i].w);
    free(*w);
    *w = NULL;
    *n = 0;
}

static void free_pinyin(void) {
    for (int i = 0; i < g_nsyl; i++) { free(g_syl[i].s); free(g_syl[i].d); }
    free(g_syl);
    g_syl = NULL;
    g_nsyl = 0;
    for (int i = 0; i < g_nent; i++) {
        free(g_ent[i].letters); free(g_ent[i].digits); free(g_ent[i].preedit); free(g_ent[i].word);
    }
    free(g_ent);
    g_ent = NULL;
    g_nent = 0;
}

static int find_syl(const char *s, int len) {
    for (int i = 0; i < g_nsyl; i++)
        if (g_syl[i].len == len && !memcmp(g_syl[i].s, s, len)) return i;
    return -1;
}

static int load_pinyin_map(const char *path) {
    long len;
    char *buf = read_file(path, &len);
    if (!buf) return 0;
    char **lines;
    int n = split_lines(buf, len, &lines);
    int ok = n > 0 && !strcmp(lines[0], "STUB-MAP 1");
    if (ok) {
        g_syl = (Syl *) calloc(n, sizeof(Syl));
        for (int i = 1; i < n; i++) {
            char *l = lines[i];
            int sl = (int) strlen(l);
            int valid = sl > 0 && sl < 8;
            for (int k = 0; k < sl && valid; k++) if (l[k] < 'a' || l[k] > 'z') valid = 0;
            if (!valid || find_syl(l, sl) >= 0) continue;
            g_syl[g_nsyl].s = strdup(l);
            g_syl[g_nsyl].d = to_digits(l, sl);
            g_syl[g_nsyl].len = sl;
            g_nsyl++;
        }
        ok = g_nsyl > 0;
    }
    free(lines);
    free(buf);
    return ok;
}

static int load_pinyin_table(const char *path) {
    long len;
    char *buf = read_file(path, &len);
    if (!buf) return 0;
    char **lines;
    int n = split_lines(buf, len, &lines);
    int ok = n > 0 && !strcmp(lines[0], "STUB-TABLE 1");
    if (ok) {
        g_ent = (Entry *) calloc(n, sizeof(Entry));
        for (int i = 1; i < n; i++) {
            char *key = lines[i];
            char *t1 = strchr(key, '\t');
            if (!t1) continue;
            *t1 = 0;
            char *word = t1 + 1;
            char *t2 = strchr(word, '\t');
            int freq = 0;
            if (t2) { *t2 = 0; freq = atoi(t2 + 1); }
            int kl = (int) strlen(key), wl = (int) strlen(word);
            if (kl == 0 || wl == 0) continue;
            Entry e;
            memset(&e, 0, sizeof(e));
            e.letters = (char *) malloc(kl + 1);
            int valid = 1;
            e.bound[0] = 0;
            e.nsyl = 1;
            for (int k = 0; k < kl && valid; k++) {
                char c = key[k];
                if (c == '\'') {
                    if (e.len == e.bound[e.nsyl - 1] || e.nsyl >= MAXSYL) valid = 0;
                    else e.bound[e.nsyl++] = (unsigned char) e.len;
                } else if (c >= 'a' && c <= 'z') {
                    e.letters[e.len++] = c;
                } else {
                    valid = 0;
                }
            }
            if (!valid || e.len == 0 || e.len == e.bound[e.nsyl - 1] || e.len > RAWMAX) {
                free(e.letters);
                continue;
            }
            e.letters[e.len] = 0;
            e.bound[e.nsyl] = (unsigned char) e.len;
            e.digits = to_digits(e.letters, e.len);
            e.preedit = strdup(key);
            e.word = utf8_decode(word, wl, &e.wlen);
            e.freq = freq;
            g_ent[g_nent++] = e;
            if (e.nsyl == 1) {
                int si = find_syl(e.letters, e.len);
                if (si >= 0 && freq > g_syl[si].weight) g_syl[si].weight = freq;
            }
        }
        ok = g_nent > 0;
    }
    free(lines);
    free(buf);
    return ok;
}

/* Loads "MAGIC v1 v2 ..." + word lines; nver version numbers go to ver. Missing file: 0. */
static int load_word_dict(const char *path, const char *magic, int nver, int *ver, int tabbed,
                          Word **out, int *outn) {
    long len;
    char *buf = read_file(path, &len);
    if (!buf) return 0;
    char **lines;
    int n = split_lines(buf, len, &lines);
    size_t ml = strlen(magic);
    int ok = n > 0 && !strncmp(lines[0], magic, ml) && (lines[0][ml] == ' ' || lines[0][ml] == 0);
    if (ok) {
        char *p = lines[0] + ml;
        for (int k = 0; k < nver; k++) ver[k] = (int) strtol(p, &p, 10);
        *out = (Word *) calloc(n, sizeof(Word));
        for (int i = 1; i < n; i++) {
            char *l = lines[i];
            int group = 0;
            if (tabbed) {
                char *t = strchr(l, '\t');
                if (t) { *t = 0; group = atoi(t + 1); }
            }
            int wl = (int) strlen(l);
            if (wl == 0) continue;
            Word w;
            w.w = utf8_decode(l, wl, &w.n);
            w.group = group;
            (*out)[(*outn)++] = w;
        }
    }
    free(lines);
    free(buf);
    return ok;
}

/* ------------------------------------------------------------------ sessions */

typedef struct {
    char raw[RAWMAX + 1];
    int rawlen;
    int textlen;
} Sel;

typedef struct {
    int type;
    u32 *text;
    int tlen;
    char *preedit;
    int end;
    int pinyin;
    int full;
    int sens;
    double quality;
} Cand;

typedef struct {
    long long id;
    int mode;
    ustr base;          /* the text without the composition */
    int cursor;         /* in the whole content */
    int composing;
    int cmode;          /* M_K9 (digits) or M_K26 (letters) for a pinyin composition */
    int start;          /* zone A start */
    char raw[RAWMAX + 1];
    int rawlen;
    ustr sel;           /* text chosen so far inside the composition */
    Sel sels[RAWMAX];
    int nsel;
    char fixed[16];     /* pinyin fixed through zone B */
    int hw;             /* composition is a handwriting result */
    ustr hwtext;
    Cand *hwc;
    int nhwc;
    ustr *rec;          /* recommend phrases */
    int nrec;
    int recfunc;
    Cand *cands;
    int ncand;
    int dirty;
} Session;

static Session **g_sess = NULL;
static int g_nsess = 0;
static long long g_next_id = 0;

static void free_cands(Cand **c, int *n) {
    for (int i = 0; i < *n; i++) { free((*c)[i].text); free((*c)[i].preedit); }
    free(*c);
    *c = NULL;
    *n = 0;
}

static void free_session(Session *s) {
    us_free(&s->base);
    us_free(&s->sel);
    us_free(&s->hwtext);
    free_cands(&s->hwc, &s->nhwc);
    free_cands(&s->cands, &s->ncand);
    for (int i = 0; i < s->nrec; i++) us_free(&s->rec[i]);
    free(s->rec);
    free(s);
}

static Session *find_session(jlong id) {
    if (id == 0) return NULL;
    for (int i = 0; i < g_nsess; i++) if (g_sess[i]->id == id) return g_sess[i];
    return NULL;
}

static void free_all_sessions(void) {
    for (int i = 0; i < g_nsess; i++) free_session(g_sess[i]);
    free(g_sess);
    g_sess = NULL;
    g_nsess = 0;
}

static void clear_composition(Session *s) {
    s->composing = 0;
    s->rawlen = 0;
    s->raw[0] = 0;
    s->sel.n = 0;
    s->nsel = 0;
    s->fixed[0] = 0;
    s->hw = 0;
    s->hwtext.n = 0;
    free_cands(&s->hwc, &s->nhwc);
    s->dirty = 1;
}

/* letters shown for K9 digits: the spelling of the best word at each point (longest, then most
 * frequent; the last one may be only begun), else the best syllable, else the key's first letter */
static int match_entry(const Entry *e, const char *key, int n, int cmode, int *cls, int *consumed);

static void k9_display(const char *raw, int n, const char *fixed, char *out) {
    int i = 0;
    if (fixed && fixed[0]) {
        int fl = (int) strlen(fixed);
        if (fl > n) fl = n;
        memcpy(out, fixed, fl);
        i = fl;
    }
    while (i < n) {
        const Entry *best = NULL;
        int bc = 0, bcls = 0;
        for (int k = 0; k < g_nent; k++) {
            const Entry *e = &g_ent[k];
            int cls, consumed;
            if (!match_entry(e, raw + i, n - i, M_K9, &cls, &consumed)) continue;
            if (!best || consumed > bc || (consumed == bc && (cls != 1) > (bcls != 1))
                || (consumed == bc && (cls != 1) == (bcls != 1) && e->freq > best->freq)) {
                best = e;
                bc = consumed;
                bcls = cls;
            }
        }
        const Syl *bs = NULL;
        for (int k = 0; k < g_nsyl; k++) {
            const Syl *y = &g_syl[k];
            if (y->len > n - i || memcmp(y->d, raw + i, y->len)) continue;
            if (!bs || y->len > bs->len || (y->len == bs->len && y->weight > bs->weight)) bs = y;
        }
        if (best && (!bs || bc >= bs->len)) {
            memcpy(out + i, best->letters, bc);
            i += bc;
            continue;
        }
        if (bs) {
            memcpy(out + i, bs->s, bs->len);
            i += bs->len;
            continue;
        }
        /* the rest is the beginning of a syllable */
        const Syl *ps = NULL;
        for (int k = 0; k < g_nsyl; k++) {
            const Syl *y = &g_syl[k];
            if (y->len <= n - i || memcmp(y->d, raw + i, n - i)) continue;
            if (!ps || y->weight > ps->weight) ps = y;
        }
        if (ps) {
            memcpy(out + i, ps->s, n - i);
            i = n;
            continue;
        }
        char d = raw[i];
        out[i] = (d >= '2' && d <= '9') ? KEY_LETTERS[d - '0'][0] : d;
        i++;
    }
    out[n] = 0;
}

/* zone A text: chosen text + the shown rest of the raw input (or the handwriting result) */
static void zone_a(const Session *s, ustr *out) {
    out->n = 0;
    if (!s->composing) return;
    if (s->hw) {
        us_append(out, s->hwtext.v, s->hwtext.n);
        return;
    }
    us_append(out, s->sel.v, s->sel.n);
    char disp[RAWMAX + 1];
    if (s->cmode == M_K9) {
        k9_display(s->raw, s->rawlen, s->fixed, disp);
    } else {
        memcpy(disp, s->raw, s->rawlen);
        disp[s->rawlen] = 0;
    }
    us_reserve(out, out->n + s->rawlen);
    for (int i = 0; i < s->rawlen; i++) out->v[out->n++] = (unsigned char) disp[i];
}

static int zone_a_len(const Session *s) {
    if (!s->composing) return 0;
    if (s->hw) return s->hwtext.n;
    return s->sel.n + s->rawlen;
}

static void content_of(const Session *s, ustr *out) {
    out->n = 0;
    if (!s->composing) {
        us_append(out, s->base.v, s->base.n);
        return;
    }
    ustr z = {0};
    zone_a(s, &z);
    us_append(out, s->base.v, s->start);
    us_append(out, z.v, z.n);
    us_append(out, s->base.v + s->start, s->base.n - s->start);
    us_free(&z);
}

static int content_len(const Session *s) { return s->base.n + zone_a_len(s); }

/* the composition becomes plain text as shown; the cursor stays where it is */
static void commit_displayed(Session *s) {
    if (!s->composing) return;
    ustr z = {0};
    zone_a(s, &z);
    us_insert(&s->base, s->start, z.v, z.n);
    us_free(&z);
    clear_composition(s);
    if (s->cursor > s->base.n) s->cursor = s->base.n;
}

static void sync_cursor(Session *s) {
    if (s->composing) s->cursor = s->start + zone_a_len(s);
}

/* a composition whose zone A no longer holds the cursor is committed first */
static void check_cursor(Session *s) {
    if (s->composing && s->cursor != s->start + zone_a_len(s)) commit_displayed(s);
}

static void insert_text(Session *s, const u32 *v, int n) {
    if (s->composing) commit_displayed(s);
    if (s->cursor < 0) s->cursor = 0;
    if (s->cursor > s->base.n) s->cursor = s->base.n;
    us_insert(&s->base, s->cursor, v, n);
    s->cursor += n;
    s->dirty = 1;
}

/* ------------------------------------------------------------------ sensitive words, memes */

static int match_at(const u32 *t, int n, int i, const Word *w) {
    return w->n > 0 && i + w->n <= n && !memcmp(t + i, w->w, sizeof(u32) * w->n);
}

static int has_sensitive(const u32 *t, int n) {
    for (int i = 0; i < n; i++)
        for (int k = 0; k < g_nsens; k++)
            if (match_at(t, n, i, &g_sens[k])) return 1;
    return 0;
}

static void mask_sensitive(ustr *t) {
    int n = t->n;
    char *mark = (char *) calloc(n + 1, 1);
    for (int i = 0; i < n; i++)
        for (int k = 0; k < g_nsens; k++)
            if (match_at(t->v, n, i, &g_sens[k])) memset(mark + i, 1, g_sens[k].n);
    for (int i = 0; i < n; i++) if (mark[i]) t->v[i] = '*';
    free(mark);
}

static const Word *find_meme(const u32 *t, int n) {
    for (int k = 0; k < g_nmeme; k++)
        if (g_meme[k].n == n && !memcmp(g_meme[k].w, t, sizeof(u32) * n)) return &g_meme[k];
    return NULL;
}

/* ------------------------------------------------------------------ candidates */

typedef struct {
    const Entry *e;
    int cls;       /* 0 full match, 1 completion, 2 prefix */
    int consumed;
} Match;

static int fixed_ok(const Entry *e, const char *fixed) {
    if (!fixed || !fixed[0]) return 1;
    int fl = (int) strlen(fixed);
    int sl = e->bound[1];
    if (find_syl(fixed, fl) >= 0) return sl == fl && !memcmp(e->letters, fixed, fl);
    return sl >= fl && !memcmp(e->letters, fixed, fl);
}

static int match_entry(const Entry *e, const char *key, int n, int cmode, int *cls, int *consumed) {
    const char *ek = cmode == M_K9 ? e->digits : e->letters;
    int L = e->len;
    if (L <= n && !memcmp(ek, key, L)) {
        *cls = L == n ? 0 : 2;
        *consumed = L;
        return 1;
    }
    if (L > n && n > e->bound[e->nsyl - 1] && !memcmp(ek, key, n)) {
        *cls = 1;
        *consumed = n;
        return 1;
    }
    return 0;
}

static int match(const Entry *e, const char *key, int n, int cmode, Match *m) {
    m->e = e;
    return match_entry(e, key, n, cmode, &m->cls, &m->consumed);
}

static int cmp_match(const void *a, const void *b) {
    const Match *x = (const Match *) a, *y = (const Match *) b;
    if (x->cls != y->cls) return x->cls - y->cls;
    if (x->consumed != y->consumed) return y->consumed - x->consumed;
    if (x->e->freq != y->e->freq) return y->e->freq > x->e->freq ? 1 : -1;
    return x->e < y->e ? -1 : (x->e > y->e);
}

static void add_cand(Cand **list, int *n, int *cap, int type, const u32 *t, int tl, const char *preedit,
                     int end, int full, double q) {
    for (int i = 0; i < *n; i++)
        if ((*list)[i].tlen == tl && !memcmp((*list)[i].text, t, sizeof(u32) * tl)) return;
    if (*n == *cap) {
        *cap = *cap ? *cap * 2 : 16;
        *list = (Cand *) realloc(*list, sizeof(Cand) * (*cap));
    }
    Cand *c = &(*list)[(*n)++];
    c->type = type;
    c->text = (u32 *) malloc(sizeof(u32) * (tl + 1));
    memcpy(c->text, t, sizeof(u32) * tl);
    c->tlen = tl;
    c->preedit = strdup(preedit ? preedit : "");
    c->end = end;
    c->pinyin = end;
    c->full = full;
    c->sens = 0;
    c->quality = q;
}

static void compute_candidates(Session *s) {
    free_cands(&s->cands, &s->ncand);
    s->dirty = 0;
    Cand *list = NULL;
    int n = 0, cap = 0;
    if (!s->composing) {
        if (g_rec_enable && s->recfunc)
            for (int i = 0; i < s->nrec; i++)
                add_cand(&list, &n, &cap, T_RECOMMEND, s->rec[i].v, s->rec[i].n, "", 0, 0, 0);
    } else if (s->hw) {
        for (int i = 0; i < s->nhwc; i++) {
            Cand *h = &s->hwc[i];
            add_cand(&list, &n, &cap, T_HANDWRITE, h->text, h->tlen, "", 0, 0, h->quality);
        }
    } else if (s->rawlen > 0) {
        const char *key = s->raw;
        int rn = s->rawlen;
        Match *ms = (Match *) malloc(sizeof(Match) * (g_nent + 1));
        int nm = 0, have_full = 0;
        for (int k = 0; k < g_nent; k++) {
            if (!fixed_ok(&g_ent[k], s->fixed)) continue;
            if (match(&g_ent[k], key, rn, s->cmode, &ms[nm])) {
                if (ms[nm].cls == 0) have_full = 1;
                nm++;
            }
        }
        qsort(ms, nm, sizeof(Match), cmp_match);
        /* best whole conversion from words one after another */
        if (!have_full) {
            ustr sent = {0};
            char pre[512];
            int pl = 0, i = 0, pieces = 0;
            while (i < rn) {
                const Entry *best = NULL;
                Match bm;
                for (int k = 0; k < g_nent; k++) {
                    Match m;
                    if (i == 0 && !fixed_ok(&g_ent[k], s->fixed)) continue;
                    if (!match(&g_ent[k], key + i, rn - i, s->cmode, &m)) continue;
                    if (!best || m.consumed > bm.consumed || (m.consumed == bm.consumed && m.e->freq > best->freq)) {
                        best = m.e;
                        bm = m;
                    }
                }
                if (!best) break;
                us_append(&sent, best->word, best->wlen);
                if (pl) pre[pl++] = '\'';
                int el = (int) strlen(best->preedit);
                memcpy(pre + pl, best->preedit, el);
                pl += el;
                i += bm.consumed;
                pieces++;
            }
            pre[pl] = 0;
            if (i == rn && pieces >= 2) add_cand(&list, &n, &cap, T_SENTENCE, sent.v, sent.n, pre, rn, 1, 0);
            us_free(&sent);
        }
        for (int k = 0; k < nm; k++) {
            const Entry *e = ms[k].e;
            add_cand(&list, &n, &cap, ms[k].cls == 1 ? T_COMPLETION : T_PHRASE, e->word, e->wlen, e->preedit,
                     ms[k].consumed, ms[k].cls == 0, e->freq);
        }
        free(ms);
        /* sensitive words: dropped or flagged */
        int w = 0;
        for (int i = 0; i < n; i++) {
            Cand c = list[i];
            c.sens = has_sensitive(c.text, c.tlen);
            if (c.sens && g_sens_dismiss) {
                free(c.text);
                free(c.preedit);
                continue;
            }
            list[w++] = c;
        }
        n = w;
        if (g_mem_enable) {
            for (int i = 0; i < n; i++) {
                const Word *mw = find_meme(list[i].text, list[i].tlen);
                if (!mw) continue;
                /* the keyword itself, as a kMeme candidate at index 1 */
                int pos = n > 1 ? 1 : n;
                Cand mc = list[i];
                mc.type = T_MEME;
                mc.text = (u32 *) malloc(sizeof(u32) * (mw->n + 1));
                memcpy(mc.text, mw->w, sizeof(u32) * mw->n);
                mc.tlen = mw->n;
                mc.preedit = strdup("");
                mc.end = mc.pinyin = 0;
                mc.full = mc.sens = 0;
                mc.quality = mw->group;
                list = (Cand *) realloc(list, sizeof(Cand) * (n + 1));
                memmove(list + pos + 1, list + pos, sizeof(Cand) * (n - pos));
                list[pos] = mc;
                n++;
                break;
            }
        }
    }
    s->cands = list;
    s->ncand = n;
}

static void ensure_candidates(Session *s) {
    if (s->dirty) compute_candidates(s);
}

/* selects candidate idx of the current list */
static int select_candidate(Session *s, int idx) {
    ensure_candidates(s);
    if (idx < 0 || idx >= s->ncand) return 0;
    Cand c = s->cands[idx];
    u32 *text = (u32 *) malloc(sizeof(u32) * (c.tlen + 1));
    memcpy(text, c.text, sizeof(u32) * c.tlen);
    int ok = 1;
    switch (c.type) {
        case T_RECOMMEND:
            insert_text(s, text, c.tlen);
            break;
        case T_HANDWRITE:
            if (s->composing && s->hw) {
                us_set(&s->hwtext, text, c.tlen);
                s->cursor = s->start + s->hwtext.n;
                commit_displayed(s);
            } else {
                insert_text(s, text, c.tlen);
            }
            break;
        case T_MEME:
            ok = 0;
            break;
        default:
            if (!s->composing || s->hw || c.end <= 0 || c.end > s->rawlen) { ok = 0; break; }
            if (s->nsel < RAWMAX) {
                Sel *sl = &s->sels[s->nsel++];
                memcpy(sl->raw, s->raw, c.end);
                sl->rawlen = c.end;
                sl->textlen = c.tlen;
            }
            us_append(&s->sel, text, c.tlen);
            memmove(s->raw, s->raw + c.end, s->rawlen - c.end);
            s->rawlen -= c.end;
            s->raw[s->rawlen] = 0;
            s->fixed[0] = 0;
            s->dirty = 1;
            if (s->rawlen == 0) {
                s->cursor = s->start + zone_a_len(s);
                commit_displayed(s);
            } else {
                sync_cursor(s);
            }
            break;
    }
    free(text);
    return ok;
}

/* zone B: first-syllable alternatives of the remaining input, longest first */
static int zone_b(const Session *s, const char **out) {
    int n = 0;
    if (!s->composing || s->hw || s->rawlen == 0) return 0;
    for (int len = 7; len >= 1 && n < ZONEB_MAX; len--) {
        if (len > s->rawlen) continue;
        for (int k = 0; k < g_nsyl && n < ZONEB_MAX; k++) {
            const Syl *y = &g_syl[k];
            if (y->len != len) continue;
            const char *yk = s->cmode == M_K9 ? y->d : y->s;
            if (!memcmp(yk, s->raw, len)) out[n++] = y->s;
        }
    }
    if (s->cmode == M_K9) {
        char d = s->raw[0];
        static const char *LETTER[26] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
                                         "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        if (d >= '2' && d <= '9') {
            for (const char *l = KEY_LETTERS[d - '0']; *l && n < ZONEB_MAX; l++) {
                int dup = 0;
                for (int i = 0; i < n; i++) if (!strcmp(out[i], LETTER[*l - 'a'])) dup = 1;
                if (!dup) out[n++] = LETTER[*l - 'a'];
            }
        }
    }
    return n;
}

/* ------------------------------------------------------------------ handwriting */

static void hw_free(void) {
    free_words(&g_hw_chars, &g_hw_n);
    free(g_hw_tpl);
    g_hw_tpl = NULL;
    g_hw_n = 0;
    g_hw_inited = 0;
}

static int hw_load(const char *model, const char *tokenizer) {
    long ml, tl;
    char *mb = read_file(model, &ml);
    char *tb = read_file(tokenizer, &tl);
    int ok = 0;
    if (mb && tb) {
        char **mlines, **tlines;
        int mn = split_lines(mb, ml, &mlines);
        int tn = split_lines(tb, tl, &tlines);
        if (mn > 0 && !strcmp(mlines[0], "STUB-HW 1 16")) {
            int cnt = mn - 1 < tn ? mn - 1 : tn;
            g_hw_chars = (Word *) calloc(cnt + 1, sizeof(Word));
            g_hw_tpl = calloc(cnt + 1, HW_CELLS * HW_CELLS);
            for (int i = 0; i < cnt; i++) {
                const char *cells = mlines[i + 1];
                if ((int) strlen(cells) != HW_CELLS * HW_CELLS || !tlines[i][0]) continue;
                for (int k = 0; k < HW_CELLS * HW_CELLS; k++) g_hw_tpl[g_hw_n][k] = cells[k] == '1';
                Word *w = &g_hw_chars[g_hw_n];
                w->w = utf8_decode(tlines[i], (int) strlen(tlines[i]), &w->n);
                g_hw_n++;
            }
            ok = g_hw_n > 0;
        }
        free(mlines);
        free(tlines);
    }
    free(mb);
    free(tb);
    if (!ok) hw_free();
    return ok;
}

/* 48x48 bitmap (0 = ink) -> its ink scaled into a 16x16 box, keeping the aspect ratio */
static int hw_normalise(const jbyte *px, int len, unsigned char *cells) {
    int minx = HW_SIZE, miny = HW_SIZE, maxx = -1, maxy = -1;
    memset(cells, 0, HW_CELLS * HW_CELLS);
    if (len < HW_SIZE * HW_SIZE) return 0;
    for (int y = 0; y < HW_SIZE; y++)
        for (int x = 0; x < HW_SIZE; x++)
            if (px[y * HW_SIZE + x] == 0) {
                if (x < minx) minx = x;
                if (x > maxx) maxx = x;
                if (y < miny) miny = y;
                if (y > maxy) maxy = y;
            }
    if (maxx < 0) return 0;
    int bw = maxx - minx + 1, bh = maxy - miny + 1;
    int side = bw > bh ? bw : bh;
    int ox = (side - bw) / 2, oy = (side - bh) / 2;
    for (int y = miny; y <= maxy; y++)
        for (int x = minx; x <= maxx; x++)
            if (px[y * HW_SIZE + x] == 0) {
                int gx = (x - minx + ox) * HW_CELLS / side;
                int gy = (y - miny + oy) * HW_CELLS / side;
                cells[gy * HW_CELLS + gx] = 1;
            }
    return 1;
}

/* share of the set cells of a that have a set cell of b within one cell (0 when a is empty) */
static double hw_near_share(const unsigned char *a, const unsigned char *b) {
    int n = 0, near = 0;
    for (int y = 0; y < HW_CELLS; y++)
        for (int x = 0; x < HW_CELLS; x++) {
            if (!a[y * HW_CELLS + x]) continue;
            n++;
            int hit = 0;
            for (int dy = -1; dy <= 1 && !hit; dy++)
                for (int dx = -1; dx <= 1 && !hit; dx++) {
                    int yy = y + dy, xx = x + dx;
                    hit = yy >= 0 && yy < HW_CELLS && xx >= 0 && xx < HW_CELLS && b[yy * HW_CELLS + xx];
                }
            near += hit;
        }
    return n ? (double) near / n : 0;
}

typedef struct {
    int idx;
    double score;
} HwScore;

static int cmp_hw(const void *a, const void *b) {
    const HwScore *x = (const HwScore *) a, *y = (const HwScore *) b;
    if (x->score != y->score) return y->score > x->score ? 1 : -1;
    return x->idx - y->idx;
}

/* ------------------------------------------------------------------ JNI cache */

static jclass c_candidate, c_string, c_sens_ver, c_input_mode, c_listener;
static jmethodID m_candidate_init, m_sens_ver_init, m_listener_cb;
static jfieldID f_mode_value;

static jclass global_class(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    if (!c) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass g = (jclass) (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig) {
    if (!c) return NULL;
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (!m) (*env)->ExceptionClear(env);
    return m;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    c_candidate = global_class(env, "com/brirevan/xtcime/nativeimpl/NativeCandidate");
    c_string = global_class(env, "java/lang/String");
    c_sens_ver = global_class(env, "com/brirevan/xtcime/nativeimpl/NativeSensitiveVersion");
    c_input_mode = global_class(env, "com/brirevan/xtcime/nativeimpl/NativeInputMode");
    c_listener = global_class(env, "com/brirevan/xtcime/nativeimpl/INativeMakeDictListener");
    m_candidate_init = method(env, c_candidate, "<init>",
                              "(IIIDZZIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    m_sens_ver_init = method(env, c_sens_ver, "<init>", "(IIII)V");
    m_listener_cb = method(env, c_listener, "onCallback", "(Z)V");
    if (c_input_mode) {
        f_mode_value = (*env)->GetFieldID(env, c_input_mode, "value", "I");
        if (!f_mode_value) (*env)->ExceptionClear(env);
    }
    return JNI_VERSION_1_6;
}

#define LOCK() pthread_mutex_lock(&g_mu)
#define UNLOCK() pthread_mutex_unlock(&g_mu)
#define NS(name) Java_com_brirevan_xtcime_nativeimpl_NativeService_##name

static jstring ustr_jstring(JNIEnv *env, const ustr *u) { return new_jstring(env, u->v, u->n); }

/* ------------------------------------------------------------------ engine set-up */

static char *traits_path(JNIEnv *env, jobject traits, const char *field) {
    jclass c = (*env)->GetObjectClass(env, traits);
    jfieldID f = (*env)->GetFieldID(env, c, field, "Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, c);
    if (!f) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jstring s = (jstring) (*env)->GetObjectField(env, traits, f);
    char *r = jstring_utf8(env, s);
    if (s) (*env)->DeleteLocalRef(env, s);
    return r;
}

JNIEXPORT jint JNICALL NS(doInitEngine)(JNIEnv *env, jobject thiz, jobject traits) {
    (void) thiz;
    if (!traits) return 1;
    char *table = traits_path(env, traits, "pinyin_table_file_path");
    char *map = traits_path(env, traits, "pinyin_prism_file_path");
    char *sens = traits_path(env, traits, "sensitive_word_dict_file_path");
    char *meme = traits_path(env, traits, "meme_dict_file_path");
    LOCK();
    free_pinyin();
    free_words(&g_sens, &g_nsens);
    free_words(&g_meme, &g_nmeme);
    memset(g_sens_ver, 0, sizeof(g_sens_ver));
    int ok = load_pinyin_map(map) && load_pinyin_table(table);
    if (ok) {
        if (!load_word_dict(sens, "STUB-SENS", 4, g_sens_ver, 0, &g_sens, &g_nsens)) {
            free_words(&g_sens, &g_nsens);
            memset(g_sens_ver, 0, sizeof(g_sens_ver));
        }
        if (!load_word_dict(meme, "STUB-MEME", 0, NULL, 1, &g_meme, &g_nmeme)) free_words(&g_meme, &g_nmeme);
    } else {
        free_pinyin();
    }
    g_inited = ok;
    for (int i = 0; i < g_nsess; i++) g_sess[i]->dirty = 1;
    UNLOCK();
    free(table);
    free(map);
    free(sens);
    free(meme);
    return ok ? 0 : 1;
}

JNIEXPORT void JNICALL NS(doStart)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT void JNICALL NS(doStop)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT jboolean JNICALL NS(doDeInitEngine)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    LOCK();
    free_all_sessions();
    free_pinyin();
    free_words(&g_sens, &g_nsens);
    free_words(&g_meme, &g_nmeme);
    memset(g_sens_ver, 0, sizeof(g_sens_ver));
    g_inited = 0;
    UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL NS(doCreateSession)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    Session *s = (Session *) calloc(1, sizeof(Session));
    s->mode = M_K9;
    s->dirty = 1;
    LOCK();
    s->id = ++g_next_id;
    g_sess = (Session **) realloc(g_sess, sizeof(Session *) * (g_nsess + 1));
    g_sess[g_nsess++] = s;
    jlong id = s->id;
    UNLOCK();
    return id;
}

JNIEXPORT jboolean JNICALL NS(doDestroySession)(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    LOCK();
    for (int i = 0; i < g_nsess; i++) {
        if (g_sess[i]->id != id) continue;
        free_session(g_sess[i]);
        g_sess[i] = g_sess[--g_nsess];
        break;
    }
    UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT void JNICALL NS(doSetInputMode)(JNIEnv *env, jobject thiz, jlong id, jobject mode) {
    (void) thiz;
    int v = M_K9;
    if (mode && f_mode_value) v = (*env)->GetIntField(env, mode, f_mode_value);
    LOCK();
    Session *s = find_session(id);
    if (s) {
        s->mode = v;
        s->dirty = 1;
    }
    UNLOCK();
}

JNIEXPORT jboolean JNICALL NS(doSetMemEnable)(JNIEnv *env, jobject thiz, jboolean enable) {
    (void) env; (void) thiz;
    LOCK();
    g_mem_enable = enable ? 1 : 0;
    for (int i = 0; i < g_nsess; i++) g_sess[i]->dirty = 1;
    UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL NS(doSetRecommendWordsEnable)(JNIEnv *env, jobject thiz, jboolean enable) {
    (void) env; (void) thiz;
    LOCK();
    g_rec_enable = enable ? 1 : 0;
    for (int i = 0; i < g_nsess; i++) g_sess[i]->dirty = 1;
    UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL NS(doSetSensitiveEnable)(JNIEnv *env, jobject thiz, jboolean dismiss, jboolean asterisk) {
    (void) env; (void) thiz;
    LOCK();
    g_sens_dismiss = dismiss ? 1 : 0;
    g_sens_asterisk = asterisk ? 1 : 0;
    for (int i = 0; i < g_nsess; i++) g_sess[i]->dirty = 1;
    UNLOCK();
    return JNI_TRUE;
}

static void set_recommend(Session *s, ustr *words, int n) {
    for (int i = 0; i < s->nrec; i++) us_free(&s->rec[i]);
    free(s->rec);
    s->rec = words;
    s->nrec = n;
    s->dirty = 1;
}

JNIEXPORT void JNICALL NS(doSetDefaultRecommendWords)(JNIEnv *env, jobject thiz, jlong id, jobjectArray words) {
    (void) thiz;
    int n = words ? (*env)->GetArrayLength(env, words) : 0;
    ustr *list = (ustr *) calloc(n + 1, sizeof(ustr));
    int m = 0;
    for (int i = 0; i < n; i++) {
        jstring w = (jstring) (*env)->GetObjectArrayElement(env, words, i);
        if (!w) continue;
        us_from_jstring(env, w, &list[m]);
        (*env)->DeleteLocalRef(env, w);
        if (list[m].n > 0) m++;
    }
    LOCK();
    Session *s = find_session(id);
    if (s) {
        set_recommend(s, list, m);
        list = NULL;
    }
    UNLOCK();
    if (list) {
        for (int i = 0; i < n + 1; i++) us_free(&list[i]);
        free(list);
    }
}

/* the app's default phrase list: new CommCandidateServeImpl(context).getDefaultCommCandidate() */
static jobjectArray app_default_phrases(JNIEnv *env, jobject context) {
    if (!context) return NULL;
    jclass c = (*env)->FindClass(env, "com/brirevan/xtcime/net/CommCandidateServeImpl");
    if (!c) { (*env)->ExceptionClear(env); return NULL; }
    jobjectArray arr = NULL;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(Landroid/content/Context;)V");
    jmethodID get = init ? (*env)->GetMethodID(env, c, "getDefaultCommCandidate", "()Ljava/util/List;") : NULL;
    if (init && get) {
        jobject serve = (*env)->NewObject(env, c, init, context);
        if (serve && !(*env)->ExceptionCheck(env)) {
            jobject list = (*env)->CallObjectMethod(env, serve, get);
            if (list && !(*env)->ExceptionCheck(env)) {
                jclass lc = (*env)->FindClass(env, "java/util/List");
                jmethodID toArray = lc ? (*env)->GetMethodID(env, lc, "toArray", "()[Ljava/lang/Object;") : NULL;
                if (toArray) arr = (jobjectArray) (*env)->CallObjectMethod(env, list, toArray);
                if (lc) (*env)->DeleteLocalRef(env, lc);
            }
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        arr = NULL;
    }
    (*env)->DeleteLocalRef(env, c);
    return arr;
}

JNIEXPORT void JNICALL NS(doSetDefaultRecommendWordsFunc)(JNIEnv *env, jobject thiz, jlong id, jobject context) {
    (void) thiz;
    LOCK();
    Session *s = find_session(id);
    int need = 0;
    if (s) {
        s->recfunc = 1;
        s->dirty = 1;
        need = s->nrec == 0;
    }
    UNLOCK();
    if (!need) return;
    ustr *list = NULL;
    int m = 0;
    jobjectArray arr = app_default_phrases(env, context);
    if (arr) {
        int n = (*env)->GetArrayLength(env, arr);
        list = (ustr *) calloc(n + 1, sizeof(ustr));
        for (int i = 0; i < n; i++) {
            jobject o = (*env)->GetObjectArrayElement(env, arr, i);
            if (!o) continue;
            if (c_string && (*env)->IsInstanceOf(env, o, c_string)) {
                us_from_jstring(env, (jstring) o, &list[m]);
                if (list[m].n > 0) m++;
            }
            (*env)->DeleteLocalRef(env, o);
        }
        (*env)->DeleteLocalRef(env, arr);
    }
    LOCK();
    s = find_session(id);
    if (s && s->nrec == 0) {
        set_recommend(s, list, m);
        list = NULL;
    }
    UNLOCK();
    if (list) {
        for (int i = 0; i < m; i++) us_free(&list[i]);
        free(list);
    }
}

/* ------------------------------------------------------------------ state */

JNIEXPORT jstring JNICALL NS(doGetContent)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    ustr c = {0};
    LOCK();
    Session *s = find_session(id);
    if (s) content_of(s, &c);
    UNLOCK();
    jstring r = ustr_jstring(env, &c);
    us_free(&c);
    return r;
}

JNIEXPORT jstring JNICALL NS(doCurrentInput)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    char raw[RAWMAX + 1] = "";
    LOCK();
    Session *s = find_session(id);
    if (s && s->composing && !s->hw) {
        memcpy(raw, s->raw, s->rawlen);
        raw[s->rawlen] = 0;
    }
    UNLOCK();
    return new_jstring_ascii(env, raw);
}

JNIEXPORT jstring JNICALL NS(doCurrentPinyin)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    char py[16] = "";
    LOCK();
    Session *s = find_session(id);
    if (s && s->composing) strcpy(py, s->fixed);
    UNLOCK();
    return new_jstring_ascii(env, py);
}

JNIEXPORT jstring JNICALL NS(doCurrentSelectedText)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    ustr t = {0};
    LOCK();
    Session *s = find_session(id);
    if (s && s->composing && !s->hw) us_append(&t, s->sel.v, s->sel.n);
    UNLOCK();
    jstring r = ustr_jstring(env, &t);
    us_free(&t);
    return r;
}

JNIEXPORT jstring JNICALL NS(doZoneAContent)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    ustr z = {0};
    LOCK();
    Session *s = find_session(id);
    if (s) zone_a(s, &z);
    UNLOCK();
    jstring r = ustr_jstring(env, &z);
    us_free(&z);
    return r;
}

JNIEXPORT jstring JNICALL NS(doZoneACorrectionContent)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz; (void) id;
    /* this engine does no spelling correction */
    return new_jstring_ascii(env, "");
}

JNIEXPORT jint JNICALL NS(doGetZoneASize)(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    int n = s ? zone_a_len(s) : 0;
    UNLOCK();
    return n;
}

JNIEXPORT jint JNICALL NS(doGetZoneAStartPos)(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    int n = !s ? 0 : s->composing ? s->start : s->cursor;
    UNLOCK();
    return n;
}

JNIEXPORT jint JNICALL NS(doGetCursorPos)(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    int n = 0;
    if (s) {
        int len = content_len(s);
        n = s->cursor < 0 ? 0 : s->cursor > len ? len : s->cursor;
    }
    UNLOCK();
    return n;
}

JNIEXPORT jboolean JNICALL NS(doSetCursorPos)(JNIEnv *env, jobject thiz, jlong id, jint pos) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    if (s) {
        int len = content_len(s);
        s->cursor = pos < 0 ? 0 : pos > len ? len : pos;
    }
    UNLOCK();
    return s ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NS(doSetInitContent)(JNIEnv *env, jobject thiz, jlong id, jstring content) {
    (void) thiz;
    ustr c = {0};
    us_from_jstring(env, content, &c);
    LOCK();
    Session *s = find_session(id);
    if (s) {
        clear_composition(s);
        us_set(&s->base, c.v, c.n);
        s->cursor = s->base.n;
    }
    UNLOCK();
    us_free(&c);
    return s ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NS(doOnClear)(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    if (s) {
        clear_composition(s);
        s->base.n = 0;
        s->cursor = 0;
    }
    UNLOCK();
    return s ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NS(doOnCommit)(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    if (s && s->composing) {
        s->cursor = s->start + zone_a_len(s);
        commit_displayed(s);
    }
    UNLOCK();
    return s ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ typing */

JNIEXPORT jboolean JNICALL NS(doOnInput)(JNIEnv *env, jobject thiz, jlong id, jstring input) {
    (void) thiz;
    ustr in = {0};
    us_from_jstring(env, input, &in);
    LOCK();
    Session *s = find_session(id);
    int ok = s != NULL && g_inited;
    for (int i = 0; ok && i < in.n; i++) {
        u32 c = in.v[i];
        int mode = s->mode;
        check_cursor(s);
        int k9 = mode == M_K9 && c >= '2' && c <= '9';
        int k26 = mode == M_K26 && ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
        if (k9 || k26) {
            if (s->composing && (s->hw || s->cmode != mode)) commit_displayed(s);
            if (!s->composing) {
                s->composing = 1;
                s->cmode = mode;
                s->start = s->cursor < 0 ? 0 : s->cursor > s->base.n ? s->base.n : s->cursor;
            }
            if (s->rawlen < RAWMAX - 1) {
                s->raw[s->rawlen++] = (char) (k26 && c <= 'Z' ? c + 32 : c);
                s->raw[s->rawlen] = 0;
            }
            s->dirty = 1;
            sync_cursor(s);
        } else if (c == ' ' && (mode == M_K9 || mode == M_K26) && s->composing && !s->hw) {
            ensure_candidates(s);
            int pick = -1;
            for (int k = 0; k < s->ncand && pick < 0; k++) if (s->cands[k].type != T_MEME) pick = k;
            if (pick < 0 || !select_candidate(s, pick)) {
                s->cursor = s->start + zone_a_len(s);
                commit_displayed(s);
            }
        } else {
            insert_text(s, &c, 1);
        }
    }
    UNLOCK();
    us_free(&in);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NS(doOnBack)(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    int ok = 0;
    if (s) {
        check_cursor(s);
        if (s->composing) {
            ok = 1;
            if (s->hw) {
                s->cursor = s->start;
                clear_composition(s);
            } else if (s->fixed[0]) {
                s->fixed[0] = 0;
            } else if (s->rawlen > 0) {
                s->raw[--s->rawlen] = 0;
                if (s->rawlen == 0) {
                    if (s->nsel > 0) {
                        Sel *sl = &s->sels[--s->nsel];
                        memcpy(s->raw, sl->raw, sl->rawlen);
                        s->rawlen = sl->rawlen;
                        s->raw[s->rawlen] = 0;
                        s->sel.n -= sl->textlen;
                        if (s->sel.n < 0) s->sel.n = 0;
                    } else {
                        s->cursor = s->start;
                        clear_composition(s);
                    }
                }
            }
            s->dirty = 1;
            sync_cursor(s);
        } else if (s->cursor > 0 && s->cursor <= s->base.n) {
            us_erase(&s->base, s->cursor - 1, 1);
            s->cursor--;
            s->dirty = 1;
            ok = 1;
        }
    }
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}

static jobject new_candidate(JNIEnv *env, const Cand *c) {
    jstring text = new_jstring(env, c->text, c->tlen);
    jstring pre = new_jstring_ascii(env, c->preedit ? c->preedit : "");
    jstring cor = new_jstring_ascii(env, "");
    jobject o = (*env)->NewObject(env, c_candidate, m_candidate_init, (jint) c->type, (jint) 0, (jint) c->end,
                                  (jdouble) c->quality, (jboolean) (c->sens ? 1 : 0), (jboolean) (c->full ? 1 : 0),
                                  (jint) c->end, (jint) c->pinyin, text, pre, cor);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, pre);
    (*env)->DeleteLocalRef(env, cor);
    return o;
}

JNIEXPORT jobjectArray JNICALL NS(doGetCandidates)(JNIEnv *env, jobject thiz, jlong id, jint offset, jint count) {
    (void) thiz;
    if (!c_candidate || !m_candidate_init) return NULL;
    LOCK();
    Session *s = find_session(id);
    if (!s || !g_inited) { UNLOCK(); return NULL; }
    ensure_candidates(s);
    if (offset < 0) offset = 0;
    int m = s->ncand - offset;
    if (m > count) m = count;
    jobjectArray arr = NULL;
    if (m > 0) {
        arr = (*env)->NewObjectArray(env, m, c_candidate, NULL);
        for (int i = 0; arr && i < m; i++) {
            jobject o = new_candidate(env, &s->cands[offset + i]);
            if (!o) break;
            (*env)->SetObjectArrayElement(env, arr, i, o);
            (*env)->DeleteLocalRef(env, o);
        }
    }
    UNLOCK();
    return arr;
}

JNIEXPORT jboolean JNICALL NS(doOnZoneCIndexSelected)(JNIEnv *env, jobject thiz, jlong id, jint index) {
    (void) env; (void) thiz;
    LOCK();
    Session *s = find_session(id);
    int ok = s && g_inited && select_candidate(s, index);
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NS(doOnZoneCTextSelected)(JNIEnv *env, jobject thiz, jlong id, jstring text) {
    (void) thiz;
    ustr t = {0};
    us_from_jstring(env, text, &t);
    LOCK();
    Session *s = find_session(id);
    int ok = 0;
    if (s && g_inited) {
        ensure_candidates(s);
        for (int i = 0; i < s->ncand; i++) {
            if (s->cands[i].tlen == t.n && !memcmp(s->cands[i].text, t.v, sizeof(u32) * t.n)) {
                ok = select_candidate(s, i);
                break;
            }
        }
    }
    UNLOCK();
    us_free(&t);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL NS(doZoneBContent)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    if (!c_string) return NULL;
    const char *list[ZONEB_MAX];
    LOCK();
    Session *s = find_session(id);
    int n = s ? zone_b(s, list) : 0;
    jobjectArray arr = NULL;
    if (n > 0) {
        arr = (*env)->NewObjectArray(env, n, c_string, NULL);
        for (int i = 0; arr && i < n; i++) {
            jstring js = new_jstring_ascii(env, list[i]);
            (*env)->SetObjectArrayElement(env, arr, i, js);
            (*env)->DeleteLocalRef(env, js);
        }
    }
    UNLOCK();
    return arr;
}

JNIEXPORT jboolean JNICALL NS(doOnZoneBSelected)(JNIEnv *env, jobject thiz, jlong id, jstring text) {
    (void) thiz;
    char *py = jstring_utf8(env, text);
    const char *list[ZONEB_MAX];
    int ok = 0;
    LOCK();
    Session *s = find_session(id);
    if (s && py && strlen(py) < sizeof(s->fixed)) {
        int n = zone_b(s, list);
        for (int i = 0; i < n; i++) {
            if (strcmp(list[i], py)) continue;
            strcpy(s->fixed, py);
            s->dirty = 1;
            sync_cursor(s);
            ok = 1;
            break;
        }
    }
    UNLOCK();
    free(py);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ sensitive words */

JNIEXPORT jstring JNICALL NS(doGetContentAsteriskSensitiveWord)(JNIEnv *env, jobject thiz, jlong id, jstring text) {
    (void) thiz; (void) id;
    if (!text) return NULL;
    ustr t = {0};
    us_from_jstring(env, text, &t);
    LOCK();
    if (g_sens_asterisk) mask_sensitive(&t);
    UNLOCK();
    jstring r = ustr_jstring(env, &t);
    us_free(&t);
    return r;
}

JNIEXPORT jstring JNICALL NS(doGetContentFilterDelimiters)(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    ustr c = {0};
    LOCK();
    Session *s = find_session(id);
    /* zone A never shows delimiters, so only a sensitive word makes a cleaned text */
    if (s && (g_sens_dismiss || g_sens_asterisk)) {
        content_of(s, &c);
        if (has_sensitive(c.v, c.n)) {
            if (g_sens_asterisk) mask_sensitive(&c);
        } else {
            c.n = 0;
        }
    }
    UNLOCK();
    jstring r = ustr_jstring(env, &c);
    us_free(&c);
    return r;
}

JNIEXPORT jobject JNICALL NS(doGetSensitiveVersion)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    if (!c_sens_ver || !m_sens_ver_init) return NULL;
    int v[4];
    LOCK();
    memcpy(v, g_sens_ver, sizeof(v));
    UNLOCK();
    return (*env)->NewObject(env, c_sens_ver, m_sens_ver_init, v[0], v[1], v[2], v[3]);
}

/* builds <path>meme_dict.bin from <path>meme_dict.txt (type 1) or <path>sensitive_word.bin from
 * <path>sensitive_word.txt (type 2); the versions go into the header */
static int make_dict(const char *dir, int type, int maj, int min, int rev, int server) {
    if (!dir || (type != 1 && type != 2)) return 0;
    const char *in_name = type == 1 ? "meme_dict.txt" : "sensitive_word.txt";
    const char *out_name = type == 1 ? "meme_dict.bin" : "sensitive_word.bin";
    size_t dl = strlen(dir);
    char *in = (char *) malloc(dl + 32), *out = (char *) malloc(dl + 32);
    sprintf(in, "%s%s", dir, in_name);
    sprintf(out, "%s%s", dir, out_name);
    long len;
    char *buf = read_file(in, &len);
    int ok = 0;
    if (buf) {
        char **lines;
        int n = split_lines(buf, len, &lines);
        size_t cap = (size_t) len + 128, m = 0;
        char *o = (char *) malloc(cap);
        if (type == 1) m = (size_t) sprintf(o, "STUB-MEME %d %d %d\n", maj, min, rev);
        else m = (size_t) sprintf(o, "STUB-SENS %d %d %d %d\n", maj, min, rev, server);
        for (int i = 0; i < n; i++) {
            char *l = lines[i];
            char *t = strchr(l, '\t');
            int group = 0;
            if (type == 1 && t) { *t = 0; group = atoi(t + 1); }
            while (*l == ' ') l++;
            size_t ll = strlen(l);
            while (ll > 0 && l[ll - 1] == ' ') l[--ll] = 0;
            if (ll == 0) continue;
            if (m + ll + 32 > cap) { cap = (m + ll + 32) * 2; o = (char *) realloc(o, cap); }
            memcpy(o + m, l, ll);
            m += ll;
            if (type == 1) m += (size_t) sprintf(o + m, "\t%d", group);
            o[m++] = '\n';
        }
        ok = write_file_atomic(out, o, m);
        free(o);
        free(lines);
        free(buf);
    }
    free(in);
    free(out);
    return ok;
}

JNIEXPORT jboolean JNICALL NS(doMakeDict)(JNIEnv *env, jobject thiz, jstring path, jint type, jint maj, jint min,
                                          jint rev, jint server, jobject listener) {
    (void) thiz;
    char *dir = jstring_utf8(env, path);
    int ok = make_dict(dir, type, maj, min, rev, server);
    free(dir);
    if (listener && m_listener_cb) (*env)->CallVoidMethod(env, listener, m_listener_cb, (jboolean) (ok ? 1 : 0));
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL NS(doGetAsrAppKey)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    /* the real library carries the platform ASR app key; the app needs a non-empty one, and the
     * stand-in ASR server takes any key without checking it */
    return new_jstring_ascii(env, "xtcime-standin-asr");
}

/* ------------------------------------------------------------------ handwriting */

JNIEXPORT jint JNICALL NS(doInitHandWrite)(JNIEnv *env, jobject thiz, jstring model, jstring tokenizer) {
    (void) thiz;
    char *m = jstring_utf8(env, model);
    char *t = jstring_utf8(env, tokenizer);
    LOCK();
    hw_free();
    g_hw_inited = hw_load(m, t);
    int r = g_hw_inited ? 0 : 1;
    UNLOCK();
    free(m);
    free(t);
    return r;
}

JNIEXPORT jboolean JNICALL NS(doDeInitHandWrite)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    LOCK();
    hw_free();
    UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL NS(doHasHandWriteInit)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    LOCK();
    int r = g_hw_inited;
    UNLOCK();
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NS(doOnHandwrite)(JNIEnv *env, jobject thiz, jlong id, jbyteArray data) {
    (void) thiz;
    if (!data) return JNI_FALSE;
    int len = (*env)->GetArrayLength(env, data);
    jbyte *px = (jbyte *) malloc(len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, px);
    unsigned char cells[HW_CELLS * HW_CELLS];
    int ink = hw_normalise(px, len, cells);
    free(px);
    int ok = 0;
    LOCK();
    Session *s = find_session(id);
    if (s && g_hw_inited && ink) {
        HwScore *sc = (HwScore *) malloc(sizeof(HwScore) * g_hw_n);
        for (int i = 0; i < g_hw_n; i++) {
            /* ink is thicker and a cell or so off a 1-cell template: each side counts its cells
             * that lie within one cell of the other, and the two shares are averaged */
            sc[i].idx = i;
            sc[i].score = (hw_near_share(cells, g_hw_tpl[i]) + hw_near_share(g_hw_tpl[i], cells)) / 2;
        }
        qsort(sc, g_hw_n, sizeof(HwScore), cmp_hw);
        check_cursor(s);
        if (s->composing) commit_displayed(s);
        free_cands(&s->hwc, &s->nhwc);
        int top = g_hw_n < HW_TOP ? g_hw_n : HW_TOP;
        int cap = 0;
        for (int i = 0; i < top; i++) {
            const Word *w = &g_hw_chars[sc[i].idx];
            add_cand(&s->hwc, &s->nhwc, &cap, T_HANDWRITE, w->w, w->n, "", 0, 0, sc[i].score);
        }
        free(sc);
        if (s->nhwc > 0) {
            s->composing = 1;
            s->hw = 1;
            s->start = s->cursor < 0 ? 0 : s->cursor > s->base.n ? s->base.n : s->cursor;
            us_set(&s->hwtext, s->hwc[0].text, s->hwc[0].tlen);
            sync_cursor(s);
            ok = 1;
        }
        s->dirty = 1;
    }
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}
