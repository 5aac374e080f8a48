// Stand-in for the host platform's expression Function: evaluates Values, with optional keyword names for its parameters.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class Function implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] keywords = new String[0];

    public abstract Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException;

    public void setKeywords(String... keywords) {
        this.keywords = keywords.clone();
    }

    public String[] getKeywords() {
        return keywords.clone();
    }

    protected void check(Value[] values, int min, int max) throws ParameterCountException {
        ParameterCountException.check(values, min, max);
    }

    public List<String> getEnumSuggestionsForRuleInput(String keyword) {
        return Collections.emptyList();
    }

    public Set<EvaluationEnvironmentType> getSupportedEvaluationEnvironmentTypes() {
        return EvaluationEnvironmentType.ALL;
    }
}
