package any.common;

import com.ibm.jac.CollectorV2;

/**
 * Describes one collector parameter: how many values it takes (cardMax 0 means no upper bound),
 * its type (10 a string, 11 a boolean) and the value used when the host gives none.
 */
public class CollectorParameter
{
  /**
   * ParameterParser checks only this type code; values of any other type are kept as the strings
   * given.
   */
  static final int TYPE_BOOLEAN = 11;

  final String name;
  final int cardMin;
  final int cardMax;
  final int type;
  final Object defaultValue;

  public CollectorParameter(String name, CollectorV2 collector, int cardMin, int cardMax, int type, Object defaultValue)
  {
    this.name = name;
    this.cardMin = cardMin;
    this.cardMax = cardMax;
    this.type = type;
    this.defaultValue = defaultValue;
  }
}
