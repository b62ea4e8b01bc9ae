#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources from texts.txt and the loops below.

Run it from anywhere: python3 src/main/data/make_data.py. Every image is a blank placeholder, a
plain one-colour rectangle sized as the code lays it out; the music is silent MIDI. The world is
47 maps of one 16 x 16 room, each linked to the next and the previous one by doors.
"""
import os, re, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'resources')
MAPS, SIZE = 47, 16
ORIGIN_X, ORIGIN_Y = 192, 24
WALL, DOOR_NEXT, DOOR_PREV, SPECIAL = -128, -127, -126, -125
NEXT_DOOR, PREV_DOOR, SPECIAL_CELL = (15, 6), (15, 9), (0, 8)
TRIGGER_MAP, TRIGGER_CELL, TRIGGER = 30, (8, 8), 5


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(width, height, rgb, padding=0):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    rows = (b'\0' + bytes(rgb) * width) * height
    pad = chunk(b'tEXt', b'Comment\0' + b' ' * (padding - 20)) if padding else b''
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + pad + chunk(b'IEND', b''))


def texts():
    strings = [''] * 342
    for line in open(os.path.join(HERE, 'texts.txt'), encoding='utf-8'):
        m = re.match(r'(\d+) (.*)$', line.rstrip('\n'))
        if m:
            strings[int(m.group(1))] = m.group(2)
    out = b''
    for s in [''] * 5 + strings:
        data = s.encode('utf-8')
        out += struct.pack('>H', len(data)) + data
    write('all.txt', out)


# (first id, last id, width, height, colour, anchor) for images 0 to 295; the anchor is the
# (dx, dy) that flushDrawQueue takes off a queued sprite's position (sprites 0 to 143 only)
KINDS = [(0, 0, 6, 14, (230, 200, 40), (0, 0)), (1, 1, 240, 38, (30, 40, 90), (0, 0)),
         (2, 3, 16, 24, (150, 30, 30), (8, 20)), (4, 4, 12, 12, (240, 240, 240), (6, 10)),
         (5, 18, 16, 24, (40, 200, 60), (8, 20)), (19, 19, 8, 8, (255, 255, 255), (4, 36)),
         (20, 20, 16, 16, (255, 140, 0), (8, 8)), (21, 22, 12, 12, (255, 255, 255), (0, 0)),
         (23, 24, 12, 12, (255, 230, 0), (0, 0)), (25, 26, 12, 12, (255, 120, 0), (0, 0)),
         (27, 27, 8, 8, (128, 128, 128), (0, 0)), (28, 28, 240, 48, (50, 50, 50), (0, 0)),
         (29, 29, 8, 8, (200, 200, 200), (0, 0)), (30, 30, 24, 24, (0, 200, 0), (0, 0)),
         (31, 31, 24, 24, (220, 220, 0), (0, 0)), (32, 32, 24, 24, (220, 0, 0), (0, 0)),
         (33, 33, 16, 8, (255, 0, 0), (8, 4)), (34, 34, 16, 8, (20, 20, 20), (8, 4)),
         (35, 36, 8, 8, (255, 255, 255), (0, 0)), (37, 48, 8, 8, (160, 160, 160), (4, 14)),
         (49, 106, 12, 12, (128, 128, 128), (6, 10)), (50, 50, 12, 12, (60, 120, 255), (6, 10)),
         (51, 51, 12, 12, (230, 200, 40), (6, 10)), (52, 52, 12, 12, (80, 255, 120), (6, 10)),
         (53, 56, 12, 12, (200, 80, 255), (6, 10)), (62, 62, 12, 12, (0, 220, 220), (6, 10)),
         (107, 136, 16, 24, (200, 30, 30), (8, 20)), (137, 137, 220, 120, (120, 0, 0), (0, 0)),
         (138, 138, 12, 12, (180, 200, 255), (6, 10)), (139, 139, 200, 16, (90, 90, 90), (0, 0)),
         (140, 143, 12, 12, (0, 220, 220), (6, 10)), (144, 147, 6, 6, (0, 255, 0), (0, 0)),
         (148, 148, 16, 8, (160, 0, 0), (0, 0)), (149, 150, 12, 8, (255, 255, 255), (0, 0)),
         (151, 178, 16, 24, (40, 200, 160), (0, 0)), (179, 183, 16, 24, (200, 30, 30), (0, 0)),
         (184, 200, 40, 24, (90, 110, 140), (0, 0)), (201, 295, 12, 12, (128, 128, 128), (0, 0)),
         (201, 201, 12, 12, (70, 60, 50), (0, 0)), (202, 202, 12, 12, (60, 70, 110), (0, 0)),
         (203, 203, 12, 12, (150, 100, 40), (0, 0)), (204, 204, 12, 12, (30, 140, 140), (0, 0))]
IMAGE_END = 130223


def kind(index):
    return [k for k in KINDS if k[0] <= index <= k[1]][-1]


def images():
    pngs = [png(*kind(i)[2:5]) for i in range(296)]
    start = 296 * 4
    size = start + sum(map(len, pngs))
    pngs[-1] = png(*kind(295)[2:5], padding=IMAGE_END - size)
    offsets, at = [], start
    for p in pngs:
        offsets.append(at)
        at += len(p)
    assert at == IMAGE_END
    write('img', struct.pack('>296i', *offsets) + b''.join(pngs))
    write('o', b'\0' * 4 + b''.join(struct.pack('>bb', *kind(i)[5]) for i in range(144)))
    for name, size, colour in [('menuLogoB', (220, 120), (120, 0, 0)), ('c', (200, 16), (90, 90, 90)),
                               ('030', (24, 24), (0, 200, 0)), ('031', (24, 24), (220, 220, 0)),
                               ('032', (24, 24), (220, 0, 0)), ('exitbg', (240, 300), (40, 0, 0))]:
        write(name + '.png', png(size[0], size[1], colour))


def room(k):
    tiles = [[0] * SIZE for _ in range(SIZE)]
    for i in range(SIZE):
        for edge in (0, SIZE - 1):
            tiles[i][edge] = tiles[edge][i] = WALL
    if k < MAPS - 1:
        tiles[NEXT_DOOR[0]][NEXT_DOOR[1]] = DOOR_NEXT
    if k > 0:
        tiles[PREV_DOOR[0]][PREV_DOOR[1]] = DOOR_PREV
    tiles[SPECIAL_CELL[0]][SPECIAL_CELL[1]] = SPECIAL
    if k == TRIGGER_MAP:
        # standing here runs the same entry at turn start
        tiles[TRIGGER_CELL[0]][TRIGGER_CELL[1]] = TRIGGER
    return tiles


def maps():
    body = b''.join(struct.pack('>4H', SIZE, SIZE, ORIGIN_X, ORIGIN_Y)
                    + b''.join(struct.pack('>16b', *row) for row in room(k)) for k in range(MAPS))
    table = [2 * (MAPS - k - 1) + k * (8 + SIZE * SIZE) for k in range(MAPS)]
    write('m', b'\0' * 4 + struct.pack('>47H', *table) + body)


def layers():
    # Map k draws layers 2k (the room seen from above, one 12 x 12 tile a pixel block) and 2k + 1
    # (empty). Each block shows the tile of the cell its centre falls in.
    width, height = 2 * ORIGIN_X // 12 + 2, (ORIGIN_Y + 12 * SIZE) // 12 + 2
    shade = {0: 0, WALL: 1, DOOR_NEXT: 2, DOOR_PREV: 2, SPECIAL: 3, TRIGGER: 3}
    out = b'\0' * 4 + struct.pack('>h', 2 * MAPS)
    for k in range(MAPS):
        tiles, ids = room(k), []
        for j in range(height):
            for i in range(width):
                u, v = (i * 12 + 6 - ORIGIN_X) / 12.0, (j * 12 + 6 - ORIGIN_Y) / 6.0
                x, y = int(round((u + v) / 2)), int(round((v - u) / 2))
                ids.append(shade[tiles[x][y]] if 0 <= x < SIZE and 0 <= y < SIZE else -1)
        out += struct.pack('>4h', width, height, 0, 0) + struct.pack('>%db' % len(ids), *ids)
        out += struct.pack('>4h', 0, 0, 0, 0)
    write('b', out)


def scripts():
    # Draw scripts: none. Script rows: map + 47 x character, entries of 8 bytes
    # [gate, next, action, 3..7]: 0 the next door, 1 the previous one, 2 the cell on wall (0, 8),
    # 3 the intro's text on the start map, 4 the trigger, passed over once its flag is set.
    write('p', b'\0' * 4 + struct.pack('>h', 3 * MAPS) + struct.pack('>h', 0) * (3 * MAPS))
    special = {(24, 1): (57, 3, 4), (30, 0): (63, 5, 6), (30, 1): (63, 5, 6), (46, 0): (87, 7, 8)}
    rows = []
    for c in range(2):
        for k in range(MAPS):
            entries = [[0, 0, 1, k + 1, PREV_DOOR[0] - 1, PREV_DOOR[1], 3, 0],
                       [0, 0, 1, k - 1, NEXT_DOOR[0] - 1, NEXT_DOOR[1], 3, 0], [0] * 8, [0] * 8]
            if (k, c) in special:
                flag, text, done = special[(k, c)]
                entries[2] = [0, 0, 2, flag, text, done, flag, 3]
                if k == TRIGGER_MAP:
                    entries.append([flag] + entries[2][1:])
            if (k, c) in ((0, 0), (12, 1)):
                entries[3] = [0, 0, 2, 0, 1 + c, 1 + c, 80 + 8 * c, 3]
            rows.append(b''.join(struct.pack('>8b', *e) for e in entries))
    write('c', b'\0' * 4 + struct.pack('>H', len(rows)) + b''.join(struct.pack('>h', len(r)) + r for r in rows))


def music():
    # one track, 480 ticks a beat: a tempo, four beats of rest, the end
    track = b'\0\xff\x51\x03\x07\xa1\x20' + b'\x8f\x00\xff\x2f\x00'
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track
    for name in ('bgm_d_1', 'bgm_d_2', 'bgm_gameover1'):
        write(name + '.mid', midi)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    texts(), images(), maps(), layers(), scripts(), music()
