package com.google.firebase.internal;

import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.zzbg;

import java.util.Arrays;

/**
 * Holds one token string, which may be null. Equality and hash code depend only on that string.
 */
public final class zzc {
    public String zzecl;

    public zzc(@Nullable String str) {
        this.zzecl = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof zzc)) {
            return false;
        }
        zzc tokenHolder = (zzc) obj;
        return zzbg.equal(this.zzecl, tokenHolder.zzecl);
    }

    @Nullable
    public final String getToken() {
        return this.zzecl;
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, so a null token gives Arrays.hashCode value 31.
        return Arrays.hashCode(new Object[]{this.zzecl});
    }

    @Override
    public final String toString() {
        return zzbg.zzx(this).zzg("token", this.zzecl).toString();
    }
}
