/*
 * Generates 2048-bit RSA key pairs and uses them to encrypt, decrypt, sign and verify. Keys travel
 * as Base64.encode strings of their standard encodings: X.509 for public keys and PKCS#8 for
 * private keys. Every operation rebuilds its key from that string through KeyFactory on each call,
 * so no key state is kept between calls. Encryption and decryption cut data into blocks sized from
 * the key modulus, and the String overloads wrap the byte methods with charset conversion and
 * Base64 text. Failures are printed and rethrown as SecurityException carrying the cause's text.
 */
package yd.util.net.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA签名解密工具类
 */
public class RSA{

	/** 指定key的大小 */
	private static final int KEY_SIZE = 2048;
	
	/**
	 * Used both for KeyFactory lookups and as the Cipher transformation, so the cipher's mode and
	 * padding are the provider's defaults for plain RSA.
	 */
	private static final String KEY_ALGORITHM = "RSA";
	
	/**
	 * SHA-1 hashing with an RSA signature; sign and verify must use the same algorithm for a
	 * signature to check out.
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	/**生成密钥对*/
	public static RsaKeyPair genKeyPair() throws SecurityException {
		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator
					.getInstance(KEY_ALGORITHM);
			// KEY_SIZE fixes the modulus length, which in turn sets the block sizes used by
			// encrypt and decrypt.
			keyPairGen.initialize(KEY_SIZE);
			KeyPair keyPair = keyPairGen.generateKeyPair();

			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

			// getEncoded yields X.509 for the public key and PKCS#8 for the private key, the same
			// formats that encrypt/verify and decrypt/sign decode.
			return new RsaKeyPair(Base64.encode(publicKey.getEncoded()),
					Base64.encode(privateKey.getEncoded()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new SecurityException(e.toString());
		}
	}
	
	/////////////=========================加解密===============================///////////////////////
	/**
	 * 使用公钥加密
	 * 
	 * @param content 需要加密的内容
	 * @param publicKey 公钥
	 */
	public static byte[] encrypt(byte[] content,String publicKey) throws SecurityException{
		ByteArrayOutputStream out = null;
		try {
			// RSA加密
			byte[] publicKeyByte = Base64.decode(publicKey);
			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyByte);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PublicKey key = keyFactory.generatePublic(x509EncodedKeySpec);
			
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE,key);
			// 加密最大块：密钥的字节数减去PKCS#1填充的11字节（1024位的密钥为117），大于这个值抛出异常：不正确的长度
			int maxEncryptBlock = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
			
			int inputLen = content.length;
			out = new ByteArrayOutputStream();
			int offset = 0;
			byte[] cache;
			int i = 0;
			// 对数据分段加密
			while (inputLen - offset > 0) {
				if (inputLen - offset > maxEncryptBlock) {
					cache = cipher.doFinal(content, offset, maxEncryptBlock);
				} else {
					cache = cipher.doFinal(content, offset, inputLen - offset);
				}
				out.write(cache, 0, cache.length);
				i++;
				// The offset is recomputed from the block count rather than added to; it lands on
				// the same value because every block before the last is exactly maxEncryptBlock
				// long.
				offset = i * maxEncryptBlock;
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException(e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 使用私钥解密
	 * 
	 * @param content 需要解密的内容
	 * @param privateKey 私钥
	 * @throws SecurityException
	 */
	public static byte[] decrypt(byte[] content, String privateKey) throws SecurityException {
		ByteArrayOutputStream out = null;
		try {
			// 通过PKCS#8编码的Key指令获得私钥对象
			byte[] privateKeyByte = Base64.decode(privateKey);
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyByte);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey key = keyFactory.generatePrivate(pkcs8KeySpec);
			// keyFactory.getAlgorithm() returns the requested "RSA", so this cipher matches the
			// one encrypt uses.
			Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE,key);
			// 解密最大块：密钥的字节数（1024位的密钥为128），大于这个值抛出异常：不正确的块大小
			int maxDecryptBlock = ((RSAPrivateKey) key).getModulus().bitLength() / 8;

			int inputLen = content.length;
			out = new ByteArrayOutputStream();
			int offset = 0;
			byte[] cache;
			int i = 0;
			// 对数据分段解密
			while (inputLen - offset > 0) {
				if (inputLen - offset > maxDecryptBlock) {
					cache = cipher.doFinal(content, offset, maxDecryptBlock);
				} else {
					cache = cipher.doFinal(content, offset, inputLen - offset);
				}
				out.write(cache, 0, cache.length);
				i++;
				offset = i * maxDecryptBlock;
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SecurityException(e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 使用私钥对数据签名
	 * @param data		需要签名的数据
	 * @param privateKey 私钥
	 */
	public static String sign(byte[] data,String privateKey) throws SecurityException{
		/*
		 * 1.用Base64解码PKCS#8编码Key
		 * 2.用PKCS8EncodedKeySpec获得编码密钥规则
		 * 3.KeyFactory创建RSA密钥
		 * 4.通过密钥获得Signature对象
		 * 5.Signature添加私钥
		 * 6.Signature更新Data
		 * 7.Signature签名Data数据
		 */
		try{
			byte[] privateKeyByte = Base64.decode(privateKey);
			PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKeyByte);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey key = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
			// A fresh Signature is made per call; update feeds the whole data array, and sign
			// returns raw bytes that are then passed through Base64.encode.
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(key);
			signature.update(data);
			return Base64.encode(signature.sign());
		}catch(Exception e){
			e.printStackTrace();
			throw new SecurityException(e.toString());
		}
	}
	
	/**
	 * 使用公钥对数据进行验签
	 * @param data			数据
	 * @param publicKey		验签公钥
	 * @param signData		签名值
	 */
	public static boolean verify(byte[] data,String publicKey,String signData) throws SecurityException{
		try{
			byte[] publicKeyByte = Base64.decode(publicKey);
			X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyByte);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PublicKey key = keyFactory.generatePublic(x509EncodedKeySpec);
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify(key);
			signature.update(data);
			// signData is decoded back to raw signature bytes; a non-matching signature returns
			// false, while a malformed key or badly encoded signature ends in the catch.
			return signature.verify(Base64.decode(signData));
		}catch(Exception e){
			e.printStackTrace();
			throw new SecurityException(e.toString());
		}
	}
	
	//========字符串一些加密 解密 签名 验签========//
	
	/**
	 * 使用公钥加密
	 * @param content		字符串
	 * @param publicKey		公钥
	 * @param encoding		字符编码
	 */
	public static String encrypt(String content,String publicKey,String encoding) throws SecurityException{
		try {
			// The byte ciphertext is Base64-encoded so it can travel as text; decrypt(String,
			// String, String) reverses both steps and needs the same encoding to restore the
			// original string.
			return Base64.encode(encrypt(content.getBytes(encoding), publicKey));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SecurityException(e.toString());
		}
	}
	
	/**
	 * 使用私钥解密
	 * @param content	需要解密的字符串
	 * @param privateKey 私钥
	 */
	public static String decrypt(String content,String privateKey,String encoding) throws SecurityException{
		try {
			// Steps run in reverse of the String encrypt: decode the Base64 text, decrypt the
			// bytes, then build the string with the given charset.
			return new String(decrypt(Base64.decode(content),privateKey),encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SecurityException(e.toString());
		}
	}
	
	/**
	 * 使用私钥签名
	 * @param content   需要签名的字符串
	 * @param privateKey	私钥
	 * @param encoding
	 */
	public static String sign(String content,String privateKey,String encoding) throws SecurityException{
		try {
			// Signer and verifier must turn the string into bytes with the same charset, or the
			// signature will not match.
			return sign(content.getBytes(encoding), privateKey);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SecurityException(e.toString());
		}
	}
	
	/**
	 * 使用公钥验签
	 * @param content		需要验签字符串
	 * @param publicKey		公钥
	 * @param signData		签名值
	 * @param encoding		字符编码
	 */
	public static boolean verify(String content,String publicKey,String signData,String encoding) throws SecurityException{
		try{
			// Converts with the given charset before verifying, so it must match the encoding that
			// was used when the string was signed.
			return verify(content.getBytes(encoding),publicKey,signData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SecurityException(e.toString());
		}
	}
}
