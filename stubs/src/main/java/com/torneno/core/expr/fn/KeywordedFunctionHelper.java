// Stand-in for the host platform's KeywordedFunctionHelper: maps positional arguments onto declared keywords.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KeywordedFunctionHelper {
    private final List<String> keywords;
    private final int requiredCount;

    private KeywordedFunctionHelper(List<String> keywords, int requiredCount) {
        this.keywords = keywords;
        this.requiredCount = requiredCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Every required keyword must be given (a null value is allowed); optional ones may be left out. */
    public KeywordedParamMap toKeywordedMap(Value[] values) {
        ParameterCountException.check(values, requiredCount, keywords.size());
        Map<String, Value> params = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            params.put(keywords.get(i), values[i]);
        }
        return new KeywordedParamMap(params);
    }

    public static final class Builder {
        private final List<String> keywords = new ArrayList<>();
        private int requiredCount;

        public Builder requiredNullable(String keyword) {
            keywords.add(requiredCount++, keyword);
            return this;
        }

        public Builder optional(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public KeywordedFunctionHelper build(Function function) {
            function.setKeywords(keywords.toArray(new String[0]));
            return new KeywordedFunctionHelper(List.copyOf(keywords), requiredCount);
        }
    }

    public static final class KeywordedParamMap {
        private final Map<String, Value> params;

        KeywordedParamMap(Map<String, Value> params) {
            this.params = params;
        }

        /** The given value, a null Value for a keyword that was not given. */
        public Value getValue(String keyword) {
            return params.getOrDefault(keyword, Value.getNull());
        }

        public Boolean getBoolean(String keyword, Boolean defaultValue) {
            Value value = getValue(keyword);
            return value.isNull() ? defaultValue : Type.BOOLEAN.castStorage(value, null);
        }

        public String getString(String keyword) {
            return Type.STRING.castStorage(getValue(keyword), null);
        }

        public Integer getInt(String keyword) {
            return Type.INTEGER.castStorage(getValue(keyword), null);
        }

        public Long getLong(String keyword) {
            Integer value = getInt(keyword);
            return value == null ? null : value.longValue();
        }

        public Integer getIntCastStorage(String keyword, AppianScriptContext context) {
            return Type.INTEGER.castStorage(getValue(keyword), context);
        }

        public Integer[] getListOfIntCastStorage(String keyword, AppianScriptContext context) {
            return Type.LIST_OF_INTEGER.castStorage(getValue(keyword), context);
        }
    }
}
