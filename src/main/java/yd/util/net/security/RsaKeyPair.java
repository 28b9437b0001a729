/*
 * Holds two key strings set once in the constructor and read through getters; it does not check
 * them.
 */
package yd.util.net.security;

/**
 * RSA密钥对，公钥与私钥均为Base64编码
 */
public class RsaKeyPair {

	private final String publicKey;
	private final String privateKey;

	public RsaKeyPair(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
