package cn.calraria.nanxj.model.api;

import android.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Old and new password, sent as hashes the way login sends them: Base64 of the SHA-256 digest.
 */
public class ChangePasswordRequest {
    private String oldPasswordHash;
    private String newPasswordHash;

    public ChangePasswordRequest(String oldPass, String newPass) {
        this.oldPasswordHash = Base64.encodeToString(DigestUtils.sha256(oldPass), Base64.NO_WRAP);
        this.newPasswordHash = Base64.encodeToString(DigestUtils.sha256(newPass), Base64.NO_WRAP);
    }
}
