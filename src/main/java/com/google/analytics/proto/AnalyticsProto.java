/*
 * Defines a family of plain message classes, each holding public fields and extending
 * ExtendableMessageNano so that it also carries inherited unknownFieldData. Tag holds Condition
 * and Container values, Condition holds a RuleSet, RuleSet holds Range values, and Container holds
 * Pair, Filter, Index and Version values, so a comparison of one Tag walks the whole tree beneath
 * it. Each class gives its fields non-null defaults in its constructor and overrides equals and
 * hashCode field by field. Both methods visit fields in declaration order, with unknownFieldData
 * last, so equal objects produce equal hashes.
 */
package com.google.analytics.proto;

import java.util.Arrays;

/**
 * Serves only as a namespace for the nested static message classes; it declares no methods of its
 * own.
 */
public interface AnalyticsProto {
  /**
   * Top-level message in the tree, combining a list of Condition messages, an optional Container
   * and a name.
   */
  public final static class Tag extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    /**
     * One shared zero-length array that constructors elsewhere assign as a non-null empty default;
     * being empty, it can be shared without any risk of writes through it.
     */
    public static final Tag[] EMPTY_ARRAY = new Tag[0];

    public Condition[] conditions;

    /**
     * Starts out null rather than as an empty Container, so a missing container and an empty one
     * compare unequal.
     */
    public Container container = null;

    public String name;

    /**
     * Constructor for initializing a Tag with default values.
     */
    public Tag() {
      super();
      // Defaults every array field to the shared empty array, so a fresh instance can be iterated
      // without a null check; a caller may still assign null later, which equals and hashCode both
      // handle.
      this.conditions = Condition.EMPTY_ARRAY;
      this.container = null;
      this.name = "";
    }

    /**
     * Tests identity first, then type; instanceof is false for null, so equals(null) returns false
     * without a separate check.
     */
    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Tag)) {
        return false;
      }
      Tag that = (Tag) thatObj;

      // Arrays.equals calls each Condition's equals, so nested messages are compared deeply and in
      // order; two null arrays match, but a null array never matches an empty one.
      if (!Arrays.equals(this.conditions, that.conditions)) {
        return false;
      }
      // Null-safe comparison: two null containers match, and equals is only called on a non-null
      // receiver.
      if (this.container == null) {
        if (that.container != null) {
          return false;
        }
      } else if (!this.container.equals(that.container)) {
        return false;
      }
      if (this.name == null) {
        if (that.name != null) {
          return false;
        }
      } else if (!this.name.equals(that.name)) {
        return false;
      }
      // The inherited unknownFieldData takes part in equality, so two messages with identical
      // declared fields still differ if that data differs.
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    @Override
    public int hashCode() {
      // Builds the hash by multiplying by 31 and adding each field's hash in turn, the same order
      // equals uses. For a default Tag whose unknownFieldData is null: 17, no conditions leave 17,
      // a null container gives 527, the empty name (hash 0) gives 16337, and the null unknown data
      // gives 506447. Integer overflow wraps silently, which is harmless for a hash.
      int hash = 17;

      // An empty array runs no iterations and leaves the hash unchanged, while a null one
      // multiplies by 31; a one-element array holding null also multiplies by 31, so it collides
      // with a null array even though the two are not equal.
      if (conditions != null) {
        for (int i = 0; i < conditions.length; i++) {
          hash = 31 * hash + (conditions[i] == null ? 0 : conditions[i].hashCode());
        }
      } else {
        // A null array still advances the hash by one step
        hash *= 31;
      }
      hash = 31 * hash + ((container == null) ? 0 : container.hashCode());
      hash = 31 * hash + ((name == null) ? 0 : name.hashCode());
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * Pairs a string key with an optional Value and an optional RuleSet; both nested references
   * start out null.
   */
  public final static class Condition extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final Condition[] EMPTY_ARRAY = new Condition[0];

    public String key;

    /**
     * The Value type comes from a shared types package; its equals and hashCode decide how this
     * field compares.
     */
    public com.google.analytics.shared.proto.types.ValueTypes.Value version = null;

    public RuleSet ruleSet = null;

    /**
     * Constructor for initializing a Condition with default values.
     */
    public Condition() {
      super();
      this.key = "";
      this.version = null;
      this.ruleSet = null;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Condition)) {
        return false;
      }
      Condition that = (Condition) thatObj;

      // Every field below uses the same null-safe pattern, so a field that is null on both sides
      // counts as equal.
      if (this.key == null) {
        if (that.key != null) {
          return false;
        }
      } else if (!this.key.equals(that.key)) {
        return false;
      }
      if (this.version == null) {
        if (that.version != null) {
          return false;
        }
      } else if (!this.version.equals(that.version)) {
        return false;
      }
      if (this.ruleSet == null) {
        if (that.ruleSet != null) {
          return false;
        }
      } else if (!this.ruleSet.equals(that.ruleSet)) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    /**
     * Each null reference field adds 0. That means a null key and an empty key hash the same,
     * because "".hashCode() is 0, even though equals tells them apart.
     */
    @Override
    public int hashCode() {
      int hash = 17;

      hash = 31 * hash + ((key == null) ? 0 : key.hashCode());
      hash = 31 * hash + ((version == null) ? 0 : version.hashCode());
      hash = 31 * hash + ((ruleSet == null) ? 0 : ruleSet.hashCode());
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * Holds three ordered lists (included Values, excluded Values and Range entries); element order
   * matters to both equals and hashCode.
   */
  public final static class RuleSet extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final RuleSet[] EMPTY_ARRAY = new RuleSet[0];

    public com.google.analytics.shared.proto.types.ValueTypes.Value[] includes;

    public com.google.analytics.shared.proto.types.ValueTypes.Value[] excludes;

    /**
     * Starts as Range.EMPTY_ARRAY, so a fresh RuleSet equals another fresh RuleSet.
     */
    public Range[] ranges;

    /**
     * Constructor for initializing a RuleSet with default values.
     */
    public RuleSet() {
      super();
      this.includes = com.google.analytics.shared.proto.types.ValueTypes.Value.EMPTY_ARRAY;
      this.excludes = com.google.analytics.shared.proto.types.ValueTypes.Value.EMPTY_ARRAY;
      this.ranges = Range.EMPTY_ARRAY;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof RuleSet)) {
        return false;
      }
      RuleSet that = (RuleSet) thatObj;

      // The three lists are compared in turn and the method stops at the first mismatch.
      if (!Arrays.equals(this.includes, that.includes)) {
        return false;
      }
      if (!Arrays.equals(this.excludes, that.excludes)) {
        return false;
      }
      if (!Arrays.equals(this.ranges, that.ranges)) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    @Override
    public int hashCode() {
      int hash = 17;

      // The elements of all three arrays feed one running hash, so moving a value from includes to
      // excludes usually changes the hash, though it is not guaranteed to.
      if (includes != null) {
        for (int i = 0; i < includes.length; i++) {
          hash = 31 * hash + (includes[i] == null ? 0 : includes[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (excludes != null) {
        for (int i = 0; i < excludes.length; i++) {
          hash = 31 * hash + (excludes[i] == null ? 0 : excludes[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (ranges != null) {
        for (int i = 0; i < ranges.length; i++) {
          hash = 31 * hash + (ranges[i] == null ? 0 : ranges[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      // unknownFieldData is folded in last, after all declared fields, matching the order its
      // check has in equals.
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * A labelled numeric span with 64-bit bounds, a flag and a step. Equality requires every field
   * to match exactly.
   */
  public final static class Range extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final Range[] EMPTY_ARRAY = new Range[0];

    public String label;

    public long minValue;

    public long maxValue;

    public boolean inclusive;

    public long step;

    /**
     * Constructor for initializing a Range with default values.
     */
    public Range() {
      super();
      this.label = "";
      this.minValue = 0L;
      // The default upper bound is 2147483647, the largest int value, held in a long. A default
      // Range therefore differs from one whose maxValue is 0.
      this.maxValue = 2147483647L;
      this.inclusive = false;
      this.step = 0L;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Range)) {
        return false;
      }
      Range that = (Range) thatObj;

      if (this.label == null) {
        if (that.label != null) {
          return false;
        }
      } else if (!this.label.equals(that.label)) {
        return false;
      }
      // The primitive fields are compared with != and need no null handling.
      if (this.minValue != that.minValue) {
        return false;
      }
      if (this.maxValue != that.maxValue) {
        return false;
      }
      if (this.inclusive != that.inclusive) {
        return false;
      }
      if (this.step != that.step) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    @Override
    public int hashCode() {
      int hash = 17;

      hash = 31 * hash + ((label == null) ? 0 : label.hashCode());
      // Folds each 64-bit value into 32 bits by XOR-ing its high half into its low half, the same
      // scheme Long.hashCode uses. For the default maxValue 2147483647 the high half is 0, so it
      // adds 2147483647 itself.
      hash = 31 * hash + ((int) (minValue ^ (minValue >>> 32)));
      hash = 31 * hash + ((int) (maxValue ^ (maxValue >>> 32)));
      // A boolean adds 1 when true and 2 when false. A false flag still changes the hash, instead
      // of adding 0 the way a null reference does.
      hash = 31 * hash + (int) (inclusive ? 1 : 2);
      hash = 31 * hash + ((int) (step ^ (step >>> 32)));
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * The largest message: eight repeated fields, four strings, an optional Version, a float weight,
   * a flag, a string list and an int count.
   */
  public final static class Container extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final Container[] EMPTY_ARRAY = new Container[0];

    /**
     * The two string arrays start as the library's shared empty string array, not as new arrays,
     * so a fresh instance allocates nothing here.
     */
    public String[] names;

    public String[] values;

    public com.google.analytics.shared.proto.types.ValueTypes.Value[] versions;

    public Pair[] pairs;

    public Filter[] filters;

    public Filter[] negativeFilters;

    public Filter[] exceptions;

    public Index[] indexes;

    public String title;

    public String url;

    public String locale;

    public String description;

    /**
     * Starts null like the other nested single-message fields, so a Container without version info
     * compares unequal to one holding a default Version.
     */
    public Version versionInfo = null;

    public float weight;

    public boolean enabled;

    public String[] tags;

    public int count;

    /**
     * Constructor for initializing a Container with default values.
     */
    public Container() {
      super();
      this.names = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
      this.values = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
      this.versions = com.google.analytics.shared.proto.types.ValueTypes.Value.EMPTY_ARRAY;
      this.pairs = Pair.EMPTY_ARRAY;
      this.filters = Filter.EMPTY_ARRAY;
      this.negativeFilters = Filter.EMPTY_ARRAY;
      this.exceptions = Filter.EMPTY_ARRAY;
      this.indexes = Index.EMPTY_ARRAY;
      this.title = "";
      this.url = "";
      // Unlike the other string fields, locale defaults to the one-character string "0", not the
      // empty string, so a fresh Container does not equal one whose locale was set to "".
      this.locale = "0";
      this.description = "";
      this.versionInfo = null;
      this.weight = 0f;
      this.enabled = false;
      this.tags = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
      this.count = 0;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Container)) {
        return false;
      }
      Container that = (Container) thatObj;

      // Checks the eight array fields in declaration order before the scalar fields. Changing this
      // order changes only which mismatch is found first, not the result.
      if (!Arrays.equals(this.names, that.names)) {
        return false;
      }
      if (!Arrays.equals(this.values, that.values)) {
        return false;
      }
      if (!Arrays.equals(this.versions, that.versions)) {
        return false;
      }
      if (!Arrays.equals(this.pairs, that.pairs)) {
        return false;
      }
      if (!Arrays.equals(this.filters, that.filters)) {
        return false;
      }
      if (!Arrays.equals(this.negativeFilters, that.negativeFilters)) {
        return false;
      }
      if (!Arrays.equals(this.exceptions, that.exceptions)) {
        return false;
      }
      if (!Arrays.equals(this.indexes, that.indexes)) {
        return false;
      }
      if (this.title == null) {
        if (that.title != null) {
          return false;
        }
      } else if (!this.title.equals(that.title)) {
        return false;
      }
      if (this.url == null) {
        if (that.url != null) {
          return false;
        }
      } else if (!this.url.equals(that.url)) {
        return false;
      }
      if (this.locale == null) {
        if (that.locale != null) {
          return false;
        }
      } else if (!this.locale.equals(that.locale)) {
        return false;
      }
      if (this.description == null) {
        if (that.description != null) {
          return false;
        }
      } else if (!this.description.equals(that.description)) {
        return false;
      }
      if (this.versionInfo == null) {
        if (that.versionInfo != null) {
          return false;
        }
      } else if (!this.versionInfo.equals(that.versionInfo)) {
        return false;
      }
      // The float is compared with !=, so 0f and -0f count as equal here and a NaN weight never
      // equals itself.
      if (this.weight != that.weight) {
        return false;
      }
      if (this.enabled != that.enabled) {
        return false;
      }
      if (!Arrays.equals(this.tags, that.tags)) {
        return false;
      }
      if (this.count != that.count) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    /**
     * Uses the same 31-multiplier chain as the other classes across all seventeen declared fields
     * plus unknownFieldData. The tags array is hashed after the scalar fields, because it is
     * declared after them.
     */
    @Override
    public int hashCode() {
      int hash = 17;

      if (names != null) {
        for (int i = 0; i < names.length; i++) {
          hash = 31 * hash + (names[i] == null ? 0 : names[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (values != null) {
        for (int i = 0; i < values.length; i++) {
          hash = 31 * hash + (values[i] == null ? 0 : values[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (versions != null) {
        for (int i = 0; i < versions.length; i++) {
          hash = 31 * hash + (versions[i] == null ? 0 : versions[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (pairs != null) {
        for (int i = 0; i < pairs.length; i++) {
          hash = 31 * hash + (pairs[i] == null ? 0 : pairs[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (filters != null) {
        for (int i = 0; i < filters.length; i++) {
          hash = 31 * hash + (filters[i] == null ? 0 : filters[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (negativeFilters != null) {
        for (int i = 0; i < negativeFilters.length; i++) {
          hash = 31 * hash + (negativeFilters[i] == null ? 0 : negativeFilters[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (exceptions != null) {
        for (int i = 0; i < exceptions.length; i++) {
          hash = 31 * hash + (exceptions[i] == null ? 0 : exceptions[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      if (indexes != null) {
        for (int i = 0; i < indexes.length; i++) {
          hash = 31 * hash + (indexes[i] == null ? 0 : indexes[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      hash = 31 * hash + ((title == null) ? 0 : title.hashCode());
      hash = 31 * hash + ((url == null) ? 0 : url.hashCode());
      hash = 31 * hash + ((locale == null) ? 0 : locale.hashCode());
      hash = 31 * hash + ((description == null) ? 0 : description.hashCode());
      hash = 31 * hash + ((versionInfo == null) ? 0 : versionInfo.hashCode());
      // Hashes the float through its raw bit pattern, since a float cannot be added to an int hash
      // directly.
      hash = 31 * hash + Float.floatToIntBits(weight);
      hash = 31 * hash + (int) (enabled ? 1 : 2);
      if (tags != null) {
        for (int i = 0; i < tags.length; i++) {
          hash = 31 * hash + (tags[i] == null ? 0 : tags[i].hashCode());
        }
      } else {
        hash *= 31;
      }
      // The int count is added as is, with no conversion.
      hash = 31 * hash + count;
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * Three int components whose constructor defaults are 1, 0 and 0.
   */
  public final static class Version extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final Version[] EMPTY_ARRAY = new Version[0];

    public int major;

    public int minor;

    public int patch;

    /**
     * Constructor for initializing a Version with default values.
     */
    public Version() {
      super();
      // major defaults to 1, not 0, so a fresh Version equals another fresh Version but not one
      // whose major is 0.
      this.major = 1;
      this.minor = 0;
      this.patch = 0;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Version)) {
        return false;
      }
      Version that = (Version) thatObj;

      if (this.major != that.major) {
        return false;
      }
      if (this.minor != that.minor) {
        return false;
      }
      if (this.patch != that.patch) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    /**
     * Adds the components in major, minor, patch order. With defaults and null unknown data: 17,
     * then 528, 16368, 507408 and finally 15729648.
     */
    @Override
    public int hashCode() {
      int hash = 17;

      hash = 31 * hash + major;
      hash = 31 * hash + minor;
      hash = 31 * hash + patch;
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * Holds ten independent int arrays. Both equals and hashCode treat them as one sequence in A to
   * J order.
   */
  public final static class Index extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final Index[] EMPTY_ARRAY = new Index[0];

    public int[] indexA;

    public int[] indexB;

    public int[] indexC;

    public int[] indexD;

    public int[] indexE;

    public int[] indexF;

    public int[] indexG;

    public int[] indexH;

    public int[] indexI;

    public int[] indexJ;

    /**
     * Constructor for initializing an Index with default values.
     */
    public Index() {
      super();
      // Every array starts as the library's shared empty int array, so a fresh Index has ten
      // empty, non-null arrays.
      this.indexA = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexB = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexC = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexD = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexE = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexF = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexG = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexH = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexI = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.indexJ = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Index)) {
        return false;
      }
      Index that = (Index) thatObj;

      // Arrays.equals on int arrays compares length and then each element, with two nulls counting
      // as equal.
      if (!Arrays.equals(this.indexA, that.indexA)) {
        return false;
      }
      if (!Arrays.equals(this.indexB, that.indexB)) {
        return false;
      }
      if (!Arrays.equals(this.indexC, that.indexC)) {
        return false;
      }
      if (!Arrays.equals(this.indexD, that.indexD)) {
        return false;
      }
      if (!Arrays.equals(this.indexE, that.indexE)) {
        return false;
      }
      if (!Arrays.equals(this.indexF, that.indexF)) {
        return false;
      }
      if (!Arrays.equals(this.indexG, that.indexG)) {
        return false;
      }
      if (!Arrays.equals(this.indexH, that.indexH)) {
        return false;
      }
      if (!Arrays.equals(this.indexI, that.indexI)) {
        return false;
      }
      if (!Arrays.equals(this.indexJ, that.indexJ)) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    @Override
    public int hashCode() {
      int hash = 17;

      if (indexA != null) {
        for (int i = 0; i < indexA.length; i++) {
          // An int element needs no null check and adds its value directly. For example, indexA of
          // {1, 2} turns 17 into 528 and then 16370.
          hash = 31 * hash + indexA[i];
        }
      } else {
        hash *= 31;
      }
      if (indexB != null) {
        for (int i = 0; i < indexB.length; i++) {
          hash = 31 * hash + indexB[i];
        }
      } else {
        hash *= 31;
      }
      if (indexC != null) {
        for (int i = 0; i < indexC.length; i++) {
          hash = 31 * hash + indexC[i];
        }
      } else {
        hash *= 31;
      }
      if (indexD != null) {
        for (int i = 0; i < indexD.length; i++) {
          hash = 31 * hash + indexD[i];
        }
      } else {
        hash *= 31;
      }
      if (indexE != null) {
        for (int i = 0; i < indexE.length; i++) {
          hash = 31 * hash + indexE[i];
        }
      } else {
        hash *= 31;
      }
      if (indexF != null) {
        for (int i = 0; i < indexF.length; i++) {
          hash = 31 * hash + indexF[i];
        }
      } else {
        hash *= 31;
      }
      if (indexG != null) {
        for (int i = 0; i < indexG.length; i++) {
          hash = 31 * hash + indexG[i];
        }
      } else {
        hash *= 31;
      }
      if (indexH != null) {
        for (int i = 0; i < indexH.length; i++) {
          hash = 31 * hash + indexH[i];
        }
      } else {
        hash *= 31;
      }
      if (indexI != null) {
        for (int i = 0; i < indexI.length; i++) {
          hash = 31 * hash + indexI[i];
        }
      } else {
        hash *= 31;
      }
      if (indexJ != null) {
        for (int i = 0; i < indexJ.length; i++) {
          hash = 31 * hash + indexJ[i];
        }
      } else {
        hash *= 31;
      }
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * Carries a list of int indices, two int bounds and two flags; every field takes part in
   * equality.
   */
  public final static class Filter extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final Filter[] EMPTY_ARRAY = new Filter[0];

    /**
     * An int array compared element by element, so [1, 2] and [2, 1] are different filters.
     */
    public int[] indices;

    public int start;

    public int end;

    public boolean negated;

    public boolean caseSensitive;

    /**
     * Constructor for initializing a Filter with default values.
     */
    public Filter() {
      super();
      // The int array starts empty and the two bounds start at 0, so a fresh Filter describes no
      // indices.
      this.indices = com.google.tagmanager.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
      this.start = 0;
      this.end = 0;
      this.negated = false;
      this.caseSensitive = false;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Filter)) {
        return false;
      }
      Filter that = (Filter) thatObj;

      // The array is checked first, then the scalars in declaration order, with the first mismatch
      // returning false.
      if (!Arrays.equals(this.indices, that.indices)) {
        return false;
      }
      if (this.start != that.start) {
        return false;
      }
      if (this.end != that.end) {
        return false;
      }
      if (this.negated != that.negated) {
        return false;
      }
      if (this.caseSensitive != that.caseSensitive) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    @Override
    public int hashCode() {
      int hash = 17;

      if (indices != null) {
        for (int i = 0; i < indices.length; i++) {
          // Elements are added raw, so indices {0} and the empty array give different hashes:
          // multiplying 17 by 31 and adding 0 yields 527, not 17.
          hash = 31 * hash + indices[i];
        }
      } else {
        hash *= 31;
      }
      hash = 31 * hash + start;
      hash = 31 * hash + end;
      // Each flag adds 1 when true and 2 when false, keeping the two booleans' contributions apart
      // within the chain.
      hash = 31 * hash + (int) (negated ? 1 : 2);
      hash = 31 * hash + (int) (caseSensitive ? 1 : 2);
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }


  /**
   * Two plain int fields, both defaulting to 0.
   */
  public final static class Pair extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

    public static final Pair[] EMPTY_ARRAY = new Pair[0];

    public int begin;

    public int finish;

    /**
     * Constructor for initializing a Pair with default values.
     */
    public Pair() {
      super();
      this.begin = 0;
      this.finish = 0;
    }

    @Override
    public final boolean equals(Object thatObj) {
      if (thatObj == this) {
        return true;
      }
      if (!(thatObj instanceof Pair)) {
        return false;
      }
      Pair that = (Pair) thatObj;

      if (this.begin != that.begin) {
        return false;
      }
      if (this.finish != that.finish) {
        return false;
      }
      if (this.unknownFieldData == null) {
        return that.unknownFieldData == null;
      }
      return this.unknownFieldData.equals(that.unknownFieldData);
    }

    @Override
    public int hashCode() {
      int hash = 17;

      // For begin 1, finish 2 and null unknown data, the hash goes 17, 528, 16370 and then 507470.
      hash = 31 * hash + begin;
      hash = 31 * hash + finish;
      hash = 31 * hash + ((unknownFieldData == null) ? 0 : unknownFieldData.hashCode());
      return hash;
    }
  }

}
