/*
 * Pairs a raw name with a normalized key that alone decides equality, hashing and ordering. Both
 * constructors trim whitespace at each end and require a trimmed length from 1 to a maximum. They
 * drop ISO control characters, and drop characters CharFilter rejects unless they appear in
 * CacheFiles.charSetA or charSetB. Each remaining character is mapped through Logger2.normalize. A
 * name that fails the length check or maps to nothing keeps a null key, and null keys equal each
 * other and sort after every non-null key.
 */
package app.render;

public final class CacheKey implements Comparable {

    public final String rawName;
    public final String key;

    /**
     * The limit is 12, or 20 when config is non-null and its slot is 1, so a 15-character name
     * gets a key only under such a config.
     */
    public CacheKey(String raw, MenuSlot config) {
        this.rawName = raw;
        String normalized = null;
        if (raw != null) {
            int start = 0;
            int end = raw.length();
            while (start < end && TextUtil.isWhitespace(raw.charAt(start))) start++;
            while (end > start && TextUtil.isWhitespace(raw.charAt(end - 1))) end--;
            int len = end - start;
            if (len >= 1) {
                int maxLen = 12;
                if (config != null && config.slot == 1) maxLen = 20;
                if (len <= maxLen) {
                    StringBuilder sb = new StringBuilder(len);
                    for (int idx = start; idx < end; idx++) {
                        char c = raw.charAt(idx);
                        if (!java.lang.Character.isISOControl(c)) {
                            if (!CharFilter.isAllowed(c)) {
                                boolean same = false;
                                char[] chars = CacheFiles.charSetA;
                                // Only the first 53 entries of charSetA and the first 3 of
                                // charSetB are checked.
                                for (int j = 0; j < 53; j++) {
                                    if (chars[j] == c) {
                                        same = true;
                                        break;
                                    }
                                }
                                if (!same) {
                                    char[] tags = CacheFiles.charSetB;
                                    for (int j = 0; j < 3; j++) {
                                        if (tags[j] == c) {
                                            same = true;
                                            break;
                                        }
                                    }
                                }
                                // A character that is neither allowed nor listed is skipped, and
                                // the scan goes on.
                                if (!same) continue;
                            }
                            char mapped = Logger2.normalize(c);
                            // A normalize result of zero drops the character, so a name made only
                            // of such characters leaves key null.
                            if (mapped != 0) sb.append(mapped);
                        }
                    }
                    if (sb.length() != 0) normalized = sb.toString();
                }
            }
        }
        this.key = normalized;
    }

    /**
     * This behaves like the two-argument form with a null config, so the limit is always 12.
     */
    public CacheKey(String raw) {
        this.rawName = raw;
        String normalized = null;
        if (raw != null) {
            int start = 0;
            int end = raw.length();
            while (start < end && TextUtil.isWhitespace(raw.charAt(start))) start++;
            while (end > start && TextUtil.isWhitespace(raw.charAt(end - 1))) end--;
            int len = end - start;
            if (len >= 1 && len <= 12) {
                StringBuilder sb = new StringBuilder(len);
                for (int idx = start; idx < end; idx++) {
                    char c = raw.charAt(idx);
                    if (!java.lang.Character.isISOControl(c)) {
                        if (!CharFilter.isAllowed(c)) {
                            boolean same = false;
                            char[] chars = CacheFiles.charSetA;
                            for (int j = 0; j < 53; j++) {
                                if (c == chars[j]) {
                                    same = true;
                                    break;
                                }
                            }
                            if (!same) {
                                char[] tags = CacheFiles.charSetB;
                                for (int j = 0; j < 3; j++) {
                                    if (tags[j] == c) {
                                        same = true;
                                        break;
                                    }
                                }
                            }
                            if (!same) continue;
                        }
                        char mapped = Logger2.normalize(c);
                        if (mapped != 0) sb.append(mapped);
                    }
                }
                if (sb.length() != 0) normalized = sb.toString();
            }
        }
        this.key = normalized;
    }

    public final boolean isValid() {
        return this.key != null;
    }

    public final int compareKey(CacheKey other) {
        String thisKey = this.key;
        String otherKey = other.key;
        if (thisKey == null) {
            if (otherKey == null) return 0;
            // A null key against a non-null one gives 1, which puts invalid keys last when sorted.
            return 1;
        }
        if (otherKey == null) return -1;
        return thisKey.compareTo(otherKey);
    }

    @Override
    public final int compareTo(Object o) {
        return compareKey((CacheKey) o);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CacheKey)) return false;
        CacheKey other = (CacheKey) o;
        if (this.key == null) {
            return other.key == null;
        }
        if (other.key == null) return false;
        // Differing hash codes settle inequality without a full string comparison.
        if (this.hashCode() != other.hashCode()) return false;
        return this.key.equals(other.key);
    }

    @Override
    public final int hashCode() {
        return this.key == null ? 0 : this.key.hashCode();
    }

    @Override
    public final String toString() {
        // Returns the untrimmed raw name, which may be null even when two keys are equal.
        return rawName;
    }
}
