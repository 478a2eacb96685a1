/*
 * Reads this package's signing certificates through the package manager and turns each into a
 * SHA-256 fingerprint string, in the order the package manager lists them.
 */
package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the certificates that this package is signed with.
 */
public class SignatureVerifier {

    public final Context context;

    public SignatureVerifier(Context context) {
        this.context = context;
    }

    /**
     * @return the SHA-256 digest, in upper-case hex, of each signing certificate of this package
     */
    public List<String> getSignatures() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        // Looks up the running app's own package with the signatures flag, so info.signatures
        // holds its certificates.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        List<String> signatures = new ArrayList<>();
        // A package with no signatures gives an empty list rather than null.
        if (info.signatures == null) {
            return signatures;
        }
        for (Signature signature : info.signatures) {
            StringBuilder hex = new StringBuilder();
            // A new digest is taken for each certificate, so no state carries over from one
            // certificate to the next.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                // %02X keeps the leading zero, so each byte gives two upper-case hex characters
                // and each fingerprint has 64: the byte 10 becomes 0A.
                hex.append(String.format("%02X", b));
            }
            signatures.add(hex.toString());
        }
        return signatures;
    }
}
