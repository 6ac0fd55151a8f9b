package unnamed;

public final class ParametersWithRandom implements CipherParameters {
  public CipherParameters delegate;
  private CryptoRandom cache;

  /**
   * The CryptoRandom is created on the first call, and the same instance is returned afterwards.
   */
  public final CryptoRandom getCache() {
    if (cache == null) {
      cache = new CryptoRandom();
    }
    return cache;
  }
}
