/*
 * Finds the process models that depend on both a base record type and an event record type, then
 * loads their display properties and returns them as a list of dictionaries. The dependency index
 * is searched first: all process-model dependents of the base record, and only those dependents of
 * the event record reached through the recordEventsPmNodeCustomInput breadcrumb. The intersection
 * of the two sets is then passed to the object service. The function returns null when either UUID
 * is empty, when the intersection is empty, or when the selection yields no dictionaries.
 */
package com.torneno.recordevents.functions;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.ix.analysis.index.IaType;
import com.torneno.ix.analysis.index.ObjectDependents;
import com.torneno.ix.analysis.index.TypedUuid;
import com.torneno.ix.binding.BreadcrumbText;
import com.torneno.object.AppianObjectSelection;
import com.torneno.object.AppianObjectSelectionResult;
import com.torneno.object.AppianObjectService;
import com.torneno.object.selector.SelectId;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;

public class GetEventRecordDependentProcessModelsFunction extends Function {

  private static final long serialVersionUID = 1L;
  private static final String[] KEYWORDS = {"baseRecordUuid", "eventRecordUuid"};
  public static final String FN_NAME = "re_getEventRecordDependentProcessModels";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * Marked transient, so these service references are not carried through Java serialization of
   * the function.
   */
  private final transient DesignObjectSearchService designObjectSearchService;
  private final transient AppianObjectService objectService;

  public GetEventRecordDependentProcessModelsFunction(
      DesignObjectSearchService designObjectSearchService,
      AppianObjectService objectService) {
    this.setKeywords(KEYWORDS);
    this.designObjectSearchService = designObjectSearchService;
    this.objectService = objectService;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Takes exactly two arguments, read by position: the base record UUID and then the event
    // record UUID.
    check(value, 2, 2);
    final String baseRecordUuid = value[0].toString();
    final String eventRecordUuid = value[1].toString();

    // An empty UUID returns null before any index lookup.
    if (baseRecordUuid.isEmpty() || eventRecordUuid.isEmpty()) {
      return Value.getNull();
    }

    ImmutableSet<TypedUuid> dependents = getDependentProcessModels(baseRecordUuid, eventRecordUuid);

    // Returns early when no process model depends on both records, so the object service is not
    // queried with an empty selection.
    if(dependents.isEmpty()) {
      return Value.getNull();
    }

    // Each dependent UUID becomes a process-model reference by UUID.
    SelectId[] selectIds = dependents.stream()
        .map(typedUuid -> SelectId.buildUuidReference(AppianTypeLong.PROCESS_MODEL, typedUuid.getUuid()))
        .toArray(SelectId[]::new);

    AppianObjectSelection selection = objectService.select(selectIds);

    // Loads UUID, type id, name, edit link, modified-at and modifier for each selected model,
    // which become the keys of each returned dictionary.
    AppianObjectSelectionResult result = selection.getAll(
        ObjectPropertyName.UUID,
        ObjectPropertyName.TYPE_ID,
        ObjectPropertyName.NAME,
        ObjectPropertyName.EDIT_LINK,
        ObjectPropertyName.MODIFIED_AT, ObjectPropertyName.MODIFIER);

    Dictionary[] dictionaries = result.getListFacade().getDictionaries();

    // Returns null instead of an empty list when the selection produces no dictionaries.
    if(dictionaries.length == 0){
      return Value.getNull();
    }
    return Type.LIST_OF_DICTIONARY.valueOf(dictionaries);
  }

  private ImmutableSet<TypedUuid> getDependentProcessModels(String baseRecordUuid, String eventRecordUuid){
    TypedUuid baseRecordTypedUuid = new TypedUuid(IaType.RECORD_TYPE, baseRecordUuid);
    TypedUuid eventRecordTypedUuid = new TypedUuid(IaType.RECORD_TYPE, eventRecordUuid);

    // Looks up every process model that depends on the base record type, regardless of how the
    // reference is made.
    Map<TypedUuid, ObjectDependents> baseRecordRelationshipsMap = designObjectSearchService.getDependentsFiltered(
        Collections.singleton(baseRecordTypedUuid),
        Collections.singleton(IaType.PROCESS_MODEL));

    // For the event record type, the lookup is further restricted by breadcrumb, so only process
    // models that reference it through that node input count.
    Map<TypedUuid, ObjectDependents> eventRecordRelationshipsMap = designObjectSearchService.getDependentsFilteredByTypeAndBreadcrumb(
        Collections.singleton(eventRecordTypedUuid),
        Collections.singleton(IaType.PROCESS_MODEL),
        BreadcrumbText.recordEventsPmNodeCustomInput);

    // Each map is read with the same TypedUuid used in its query. Sets.intersection returns a live
    // view, so immutableCopy gives the caller a fixed set.
    return Sets.intersection(
        baseRecordRelationshipsMap.get(baseRecordTypedUuid).getAllTypedUuids(),
        eventRecordRelationshipsMap.get(eventRecordTypedUuid).getAllTypedUuids()).immutableCopy();
  }

}
