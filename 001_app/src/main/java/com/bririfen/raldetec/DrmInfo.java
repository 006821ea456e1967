package com.bririfen.raldetec;

import com.google.android.exoplayer2.C;

import java.util.UUID;

public class DrmInfo {
    public static UUID getUuid(int num) {
        if (num == 0) {
            return C.WIDEVINE_UUID;
        } else if (num == 1) {
            return C.PLAYREADY_UUID;
        } else if (num == 2) {
            return C.CLEARKEY_UUID;
        } else if (num == 3) {
            return C.COMMON_PSSH_UUID;
        } else if (num == 4) {
            return C.UUID_NIL;
        } else {
            return C.WIDEVINE_UUID;

        }
    }
}
