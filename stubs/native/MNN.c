/*
 * Stand-in for libMNN.so, the MNN neural-network runtime that the real handwriting recogniser in
 * libxtcime.so is built on. NativeLibLoader loads "MNN" before "xtcime" in one try block, so the
 * library must exist; the stand-in libxtcime.so does not use it (its recogniser is a plain
 * template matcher, see xtcime.c). It only has to load, so it exports nothing.
 */
