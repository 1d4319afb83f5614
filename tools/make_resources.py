#!/usr/bin/env python3
"""Makes blank placeholder resources for the game, because its art, data, texts and tunes are missing.

Run from anywhere:  python3 tools/make_resources.py   (writes src/main/resources/)

Every file holds what the code reads, at the offsets and lengths the code reads it (the reader never
gives up, so each file is at least as long as its furthest read):
- images are real PNGs of one flat colour, indexed (palette right after IHDR), padded to their slot;
- teams are "Team N" / "TNN" with 16 players "Player N", all of the same middling strength;
- names, texts and glyphs are placeholders: nothing of the original content is in here.
- /q also holds, from offset 931, the players' shirt frames in the layout GameState.loadCrcImages
  reads (no code names their block): one 8x8 shirt whose palette takes each side's kit.
Sizes not fixed by a drawRegion cut are guesses at the use.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
GREY, DARK, WHITE, KIT = (128, 128, 128), (40, 60, 40), (255, 255, 255), (200, 40, 40)
# Images loaded under names no drawing code uses: big enough for every cut (at most 94x188) of the
# images the code draws but loads nowhere, in case they are the same images.
ANY = (96, 192)
u16 = lambda v: struct.pack(">H", v)


def png(w, h, palette=(GREY,), index=0):
    """An 8-bit indexed PNG, every pixel palette[index]; PLTE data starts at byte 41."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\0" + bytes([index]) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", bytes(c for rgb in palette for c in rgb))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def pack(size, parts):
    """size bytes of zeros with each (offset, slot, data) placed; data must fit its slot."""
    buf = bytearray(size)
    for off, slot, data in parts:
        assert len(data) <= slot and off + slot <= size, (off, slot, len(data))
        buf[off:off + len(data)] = data
    return bytes(buf)


def utf(s):
    return u16(len(s)) + s.encode()


def midi(note):
    """A type-0 standard MIDI file: one note of a quarter beat."""
    track = bytes([0, 0x90, note, 64, 96, 0x80, note, 0, 0, 0xFF, 0x2F, 0])
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


# /0: splash images, bitmap font, 15 audio tracks (MusicMidlet.trackTable: byte 0 = 0 selects MIDI)
TRACKS = [(29404, 455), (29859, 429), (30288, 476), (30764, 280), (31044, 175), (31219, 193),
          (31412, 416), (31828, 128), (31956, 102), (32058, 5173), (37231, 4437), (41668, 3148),
          (44816, 1427), (46243, 916), (47159, 3023)]
GLYPH_W, GLYPH_H = 6, 10  # every font glyph is module 0 (frame data all zero)


def pack_0():
    parts = [(0, 360, png(240, 160)), (360, 681, png(240, 160)),
             (23295, 127, bytes(range(127))),            # glyph i is character i
             (23422, 508, bytes(508)),                    # 127 frames x 4 bytes: module 0, no offset
             (23930, 1328, png(GLYPH_W, GLYPH_H, (WHITE,))),
             (25258, 444, bytes([0, 0, GLYPH_W, GLYPH_H]) * 111)]
    parts += [(off, n, b"\0" + midi(60 + i)) for i, (off, n) in enumerate(TRACKS)]
    return pack(50182, parts)


# /o teams, /p players. Team t sits at /o offset TEAM_OFF[t]; its 16 players at /p 16*16*t.
TEAMS = 64
PLAYER_SIZE = 16
COLOURS = [(200, 40, 40), (40, 80, 200), (240, 240, 240), (30, 30, 30), (240, 200, 40),
           (40, 160, 60), (120, 40, 160), (240, 120, 30)]
ROLES = [0, 2, 2, 2, 2, 4, 4, 4, 4, 6, 6, 0, 2, 4, 4, 6]   # position bit: keeper 0, as in /r: 2, 4, 6


def team_record(t):
    """0 flag row, 1-66 two kit sets of 11 RGB, 112 formation group << 2 | variant, 113-115 rating
    nibbles, 116-147 offsets of the 16 players in /p, 148 unknown, 149 short and long name."""
    kit_a, kit_b = COLOURS[t % 8], COLOURS[(t + 3) % 8]
    players = b"".join(u16(PLAYER_SIZE * (16 * t + i)) for i in range(16))
    return (bytes([t % 16]) + bytes(kit_a) * 11 + bytes(kit_b) * 11 + bytes(112 - 67)
            + bytes([(t % 10) << 2]) + b"\x08\x88\x88" + players + b"\0"
            + utf("T%02d" % (t + 1)) + utf("Team %d" % (t + 1)))


TEAM_RECORDS = [team_record(t) for t in range(TEAMS)]
TEAM_OFF = [sum(map(len, TEAM_RECORDS[:t])) for t in range(TEAMS)]


def pack_o():
    return pack(23180, [(0, 23180, b"".join(TEAM_RECORDS))])


def pack_p():
    recs = []
    for t in range(TEAMS):
        for i in range(16):
            # six attribute nibbles, position bit << 4 | style, skill, name
            rec = b"\x88\x88\x88" + bytes([ROLES[i] << 4, 0]) + utf("Player %d" % (i + 1))
            recs.append(rec.ljust(PLAYER_SIZE, b"\0"))
    return pack(32694, [(0, 32694, b"".join(recs))])


# /m: 11 group offsets, the flag strip, group tables, custom-team editor data, name-entry
# characters, 20 aims. Groups 0-5 are the team lists; 0-4 and 8 are also drawn from by
# competitions (up to 32 teams, then a second list of 20 read when fewer are needed); group 6
# serves up to 56 teams; group 7 holds the fixed opponent.
def group(first, count, second=0):
    teams = [TEAM_OFF[(first + k) % TEAMS] for k in range(count + second)]
    return bytes([count]) + b"".join(u16(o) for o in teams)


def pack_m():
    groups = [group(8 * g, 32, 20) for g in range(5)] + [group(40, 16), group(0, 56), group(10, 1),
                                                        group(0, 32, 20), group(0, 2), group(0, 2)]
    offsets, table = [], b""
    for g in groups:
        offsets.append(len(table))
        table += g
    # editor: 15 rating thresholds for each of 5 stats, then 3 preset squads of 16 packed stat sets
    editor = bytes(16 * (k + 1) for k in range(15)) * 5 + b"\x88\x88\x88" * 48
    # name entry: every character of a name edited must be in the set, so it holds those of the
    # player names above (space, digits, letters)
    chars = b" 0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRS"
    # aims: home, away, duration 0, turn limit 10, target 0 (a win), no placed players
    aims = b"".join(u16(TEAM_OFF[2 * a % TEAMS]) + u16(TEAM_OFF[(2 * a + 1) % TEAMS]) + bytes([0, 10, 0, 0])
                    for a in range(20))
    return pack(6860, [(0, 22, b"".join(u16(o) for o in offsets)), (22, 5454, png(*ANY)),
                       (5476, 911, table), (6387, 219, editor), (6606, 56, chars), (6662, 198, aims)])


# /r: 10 formation groups (3 digits + variant count), then 32-byte records: 10 x (x, y, role), u16
# offset of the link list in /s. The AI switches to variants 1 of groups 2, 6, 7 and 2 of group 9.
SHAPES = [(4, 4, 2), (4, 3, 3), (3, 5, 2), (5, 3, 2), (4, 5, 1), (3, 4, 3), (5, 4, 1), (4, 2, 4),
          (3, 6, 1), (5, 2, 3)]
VARIANTS = [2] * 9 + [3]
LINKS = 2  # /s offset of the one link list all formations share


def formation(shape, variant):
    units = b""
    for line, n in enumerate(shape):
        x = (-64, 8 * variant, 56)[line]
        for k in range(n):
            units += struct.pack(">bbB", x, -96 + 192 * (2 * k + 1) // (2 * n), 2 + 2 * line)
    return units + u16(LINKS)


def pack_r():
    head = b"".join(bytes(s) + bytes([v]) for s, v in zip(SHAPES, VARIANTS))
    body = b"".join(formation(s, v) for s, n in zip(SHAPES, VARIANTS) for v in range(n))
    return pack(808, [(0, 808, head + body)])


def pack_s():
    chain = bytes([9]) + bytes(u | (u + 1) << 4 for u in range(1, 10))   # units 1-2, 2-3 ... 9-10
    return pack(1622, [(LINKS, len(chain), chain)])


# /t: match HUD
def pack_t():
    images = [png(8, 10) for _ in range(8)]   # how many the array holds is unknown
    head = 2 + 2 * len(images)
    starts = [head + sum(map(len, images[:i])) for i in range(len(images))]
    array = u16(len(images)) + b"".join(u16(s) for s in starts) + b"".join(images)
    # gauge frame and (probably) gauge fill, two 8x8 marks, flag strip of 7-px rows, sprite atlas
    # with 2 modules, 1 frame of 2 layers and 3 one-frame sequences, the image array, 3 banners
    return pack(4365, [(0, 91, png(55, 5)), (91, 91, png(55, 5)), (182, 144, png(16, 8)),
                       (326, 853, png(11, 7 * 16)), (1179, 2044, png(16, 16)),
                       (3223, 8, bytes([0, 0, 8, 8]) * 2), (3231, 8, bytes([0, 0, 0, 0, 0, 1, 0, 0])),
                       (3239, 12, (u16(0) + u16(1)) * 3), (3251, 746, array),
                       (4009, 110, png(96, 96)), (4119, 132, png(96, 96)), (4251, 114, png(96, 96))])


# /u: the players' motion table (14 moves of still x,y steps, long enough for the frames the moves
# test, up to 14; moves 4, 5 and 10 end on frame 12, where they would loop back; move 13, the
# keeper's catch, has 18, so that its animation of 16 ticks ends it first, as Actor.updateMove's
# case 13 expects) and a blank 756-byte keeper reach table, the ball (indexed, 5 palette entries
# patched from 3218: 8 modules, 5 frames, 1 sequence), its shadow (4 frames of 9x6), and the player
# animations: sequences of 8 frames (the moves touch the ball by frame 9 of the animation's ticks,
# at two ticks a frame) in 5 facings of 256 bytes each, frame data all zero (every layer module 0,
# no offset) but for the throw-in stance and throw (sequences 22 and 23), whose ball layer (6)
# stands 32 pixels up, over the head, so that the ball held at height 512 stays over the touch line
MOVE_FRAMES = [14, 14, 14, 14, 13, 13, 14, 14, 14, 14, 13, 15, 14, 18]
OVERHEAD = 1280                                   # after the 5 facings of the blank frames at 0


def pack_u():
    motion = u16(len(MOVE_FRAMES)) + b"".join(u16(f) + u16(2) + bytes(4 * f) for f in MOVE_FRAMES)
    frames = b"".join(bytes([0, m, 0xFC, 0xFC]) for m in range(5))        # module m, offset -4,-4
    overhead = (bytes(24) + bytes([0, 0, 0, 0xE0]) + bytes(4)) * 8 * 5
    sequences = b"".join(u16(OVERHEAD if q in (22, 23) else 0) + u16(8) for q in range(47))
    return pack(77416, [(0, 866, motion), (3054, 164, png(64, 8, [GREY] * 5)), (3218, 15, bytes(WHITE) * 5),
                        (3233, 32, b"".join(bytes([8 * m, 0, 8, 8]) for m in range(8))),
                        (3265, 20, frames), (3285, 4, u16(0) + u16(5)), (3289, 112, png(36, 6)),
                        (19848 + OVERHEAD, len(overhead), overhead),
                        (57000, 188, sequences), (77168, 248, (u16(0) + u16(8)) * 62)])


# /q: two kit images; entries 5-15 and 3-11 of their palettes get the team colours. From 931, the
# players' shirt frames that the kick-off loads (GameState.loadCrcImages): a count, the images'
# offsets in the block, and one 8x8 shirt whose palette, entries 0-10, gets a side's colour set.
SHIRTS = u16(1) + u16(4) + png(8, 8, [KIT] * 11)


def pack_q():
    assert len(SHIRTS) == 118                      # the block length GameCanvas.updateKickOffLoad loads
    return pack(931 + 118, [(0, 682, png(17, 33, [GREY] * 5 + [KIT] * 11, 5)),
                            (682, 249, png(19, 28, [GREY] * 3 + [KIT] * 9, 3)), (931, 118, SHIRTS)])


def strings(label, n):
    return b"".join(utf("%s %d" % (label, i + 1)) for i in range(n))


def nibbles(values):
    values = list(values)
    values += [0] * (len(values) % 2)
    return bytes(values[i] << 4 | values[i + 1] for i in range(0, len(values), 2))


def glyphs(count, half=0):
    """Each glyph one horizontal stroke at the foot, 4 px under index `half`, else 10 px."""
    return nibbles(v for g in range(count) for v in (0, 1, 0, 0, 1, 11, 4 if g < half else 10))


def lines(count, glyph_ids):
    return u16(count) + (u16(len(glyph_ids)) + b"".join(u16(g) for g in glyph_ids)) * count


FILES = {
    "0": pack_0, "o": pack_o, "p": pack_p, "m": pack_m, "r": pack_r, "s": pack_s, "t": pack_t,
    "u": pack_u, "q": pack_q,
    "n": lambda: pack(6998, [(0, 6998, png(240, 320, (DARK,)))]),
    "k": lambda: pack(31906, [(0, 4545, png(240, 320, (DARK,))), (4545, 224, png(24, 8)),
                              (4769, 95, png(19, 12)), (4864, 710, png(240, 2))]
                      + [(o, n, png(120, 120)) for o, n in
                         [(5574, 1940), (7514, 1731), (9245, 1775), (11020, 2314), (13334, 1282),
                          (14616, 1814), (16430, 1256), (17686, 1478), (19164, 1835), (20999, 2506),
                          (23505, 2001), (25506, 1652), (27158, 2179), (29337, 2315), (31652, 254)]]),
    "l": lambda: pack(1109, [(o, n, png(*ANY)) for o, n in [(0, 116), (116, 156), (272, 408), (903, 206)]]),
    "j": lambda: pack(30417, [(o, n, png(240, 320, (DARK,))) for o, n in
                              [(5118, 11863), (16981, 8113), (25094, 5323)]]),
    "x": lambda: strings("Label", 18),
    "y": lambda: strings("Text", 60),
    "characterLib.bin": lambda: glyphs(614, 72),
    "drawTextLinesIndex.bin": lambda: lines(430, [72, 73, 74]),
    "gp_characterLib.bin": lambda: glyphs(80),
    "gp_drawTextLinesIndex.bin": lambda: lines(16, [1, 2, 3]),
    "tc_characterLib.bin": lambda: glyphs(80),
    "tc_drawTextLinesIndex.bin": lambda: lines(16, [1, 2, 3]),
    "sound1.mid": lambda: midi(60),
}
IMAGES = {"gplus_gameTitle": (176, 60), "gplus_gameGrade": (176, 30), "gplus_soundAsk": (176, 60),
          "gplus_bg": (176, 208), "gplus_trans1": (16, 16), "gplus_trans2": (16, 16),
          "gplus_last": (176, 208), "gplus_confirm": (40, 16), "gplus_exit": (40, 16),
          "ach_honor": (176, 40), "ach_name_score": (106, 240), "ach_title": (255, 15),
          "ach_name": (75, 300), "ach_name_2": (75, 300), "ach_des": (176, 300)}
IMAGES.update(("gplus_logo%d" % i, (48, 48)) for i in range(6))

if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for name, make in FILES.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(make())
    for name, (w, h) in IMAGES.items():
        with open(os.path.join(OUT, name + ".png"), "wb") as f:
            f.write(png(w, h))
