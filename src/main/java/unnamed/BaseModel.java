/*
 * Shared root of the Serializer models, and it holds financialInstitutionId, which is 0 until set.
 */
package unnamed;

public abstract class BaseModel implements Serializer {
  public long financialInstitutionId = 0;
}
