/*
 * Wraps cipher parameters with a CryptoRandom, created on the first getRandom call and reused
 * afterwards.
 */
package unnamed;

public final class ParametersWithRandom implements CipherParameters {
  public CipherParameters parameters;
  private CryptoRandom random;

  public final CryptoRandom getRandom() {
    if (random == null) {
      random = new CryptoRandom();
    }
    return random;
  }
}
