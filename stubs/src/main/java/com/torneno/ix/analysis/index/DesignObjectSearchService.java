// Stand-in for the host platform's design object dependency index: in-memory (dependent, precedent, breadcrumb) entries that the host fills.
package com.torneno.ix.analysis.index;

import com.torneno.ix.binding.BreadcrumbText;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DesignObjectSearchService {
    private record Dependency(TypedUuid dependent, TypedUuid precedent, BreadcrumbText breadcrumb) {
    }

    private final List<Dependency> dependencies = new CopyOnWriteArrayList<>();

    /** Records that the dependent uses the precedent, at the breadcrumb (null for none). */
    public void addDependency(TypedUuid dependent, TypedUuid precedent, BreadcrumbText breadcrumb) {
        dependencies.add(new Dependency(dependent, precedent, breadcrumb));
    }

    /** An entry for every queried precedent, holding its dependents of the given types. */
    public Map<TypedUuid, ObjectDependents> getDependentsFiltered(Set<TypedUuid> precedents, Set<IaType> dependentTypes) {
        return getDependents(precedents, dependentTypes, null, false);
    }

    public Map<TypedUuid, ObjectDependents> getDependentsFilteredByTypeAndBreadcrumb(Set<TypedUuid> precedents, Set<IaType> dependentTypes,
                                                                                    BreadcrumbText breadcrumb) {
        return getDependents(precedents, dependentTypes, breadcrumb, true);
    }

    private Map<TypedUuid, ObjectDependents> getDependents(Set<TypedUuid> precedents, Set<IaType> dependentTypes,
                                                           BreadcrumbText breadcrumb, boolean byBreadcrumb) {
        Map<TypedUuid, ObjectDependents> result = new HashMap<>();
        for (TypedUuid precedent : precedents) {
            result.put(precedent, new ObjectDependents(dependencies.stream()
                    .filter(dependency -> dependency.precedent().equals(precedent))
                    .filter(dependency -> dependentTypes.contains(dependency.dependent().type()))
                    .filter(dependency -> !byBreadcrumb || Objects.equals(dependency.breadcrumb(), breadcrumb))
                    .map(Dependency::dependent)
                    .collect(ImmutableSet.toImmutableSet())));
        }
        return result;
    }
}
