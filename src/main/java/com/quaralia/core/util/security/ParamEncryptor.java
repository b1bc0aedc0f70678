package com.quaralia.core.util.security;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * SM2 encryption (curve sm2p256v1) of the "params" form field when a SecurityParam has encryption
 * on, and of the sm plug-in's plaintexts. The result is the cipher text as hex, mode 0 in the
 * order C1C2C3, mode 1 in the order C1C3C2.
 */
public class ParamEncryptor {

    public static String encrypt(String value, SecurityParam param) {
        return encryptWithMode(value, param, 0);
    }

    public static String encryptWithMode(String value, SecurityParam param, int mode) {
        return encryptSM2(value, param.getPublicKey(), mode);
    }

    /**
     * @param publicKey the public key point as hex (uncompressed, "04…")
     */
    public static String encryptSM2(String value, String publicKey, int mode) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
        ECPublicKeyParameters key = new ECPublicKeyParameters(curve.getCurve().decodePoint(Hex.decode(publicKey)), domain);
        SM2Engine engine = new SM2Engine(mode == 1 ? SM2Engine.Mode.C1C3C2 : SM2Engine.Mode.C1C2C3);
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        try {
            return Hex.toHexString(engine.processBlock(data, 0, data.length));
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }
}
