/*
 * Builds the record-events expression functions as Spring beans and registers eleven of them in a
 * single FunctionSupplier, keyed by each function's FN_ID. Spring resolves each parameter of
 * recordEventsFunctionSupplier to the matching bean method below, so every function is constructed
 * before the map is assembled. The configuration also declares a GenerateRecordEventReaction bean,
 * which is not part of the supplier. Services these beans need, such as RecordEventsCfgService,
 * DesignObjectSearchService, AppianObjectService and DatabaseBackedGenerationManager, are not
 * declared here and must come from the application context, into which RecordEventsSpringConfig is
 * imported.
 */
package com.torneno.recordevents;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.object.AppianObjectService;
import com.torneno.recordevents.functions.ConvertAutomationIdToTypeFunction;
import com.torneno.recordevents.functions.ConvertAutomationIdToTypeInternalFunction;
import com.torneno.recordevents.functions.ConvertAutomationTypeToIdFunction;
import com.torneno.recordevents.functions.GetEventRecordDependentProcessModelsFunction;
import com.torneno.recordevents.functions.GetOrderedAutomationIdsFunction;
import com.torneno.recordevents.functions.GetOrderedAutomationLocalizedNamesFunction;
import com.torneno.recordevents.functions.GetOrderedAutomationNamesFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgByBaseRecordTypeIdFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgByBaseRecordTypeUuidFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgByEventRecordTypeUuidFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgIdFunction;
import com.torneno.recordevents.persistence.RecordEventsCfgService;
import com.torneno.recordevents.reactions.GenerateRecordEventReaction;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Bean methods here use Spring's default singleton scope, so a bean injected into several methods
 * is the same instance everywhere.
 */
@Configuration
@Import(RecordEventsSpringConfig.class)
public class RecordEventsFunctionsSpringConfig {

  /**
   * Collects the function beans into the supplier that exposes them to the expression engine; a
   * function that is built below but left out of this map cannot be called by its Id.
   */
  @Bean
  public FunctionSupplier recordEventsFunctionSupplier(GetRecordEventsCfgByBaseRecordTypeIdFunction getRecordEventsCfgByBaseRecordTypeIdFunction,
      GetRecordEventsCfgByEventRecordTypeUuidFunction getRecordEventsCfgByEventRecordTypeUuidFunction,
      GetRecordEventsCfgIdFunction getRecordEventsCfgIdFunction,
      GetRecordEventsCfgByBaseRecordTypeUuidFunction getRecordEventsCfgByBaseRecordTypeUuidFunction,
      ConvertAutomationIdToTypeFunction convertAutomationIdToType,
      ConvertAutomationTypeToIdFunction convertAutomationTypeToId,
      GetOrderedAutomationNamesFunction getOrderedAutomationNamesFunction,
      GetOrderedAutomationIdsFunction getOrderedAutomationIdsFunction,
      GetOrderedAutomationLocalizedNamesFunction getOrderedAutomationLocalizedNamesFunction,
      GetEventRecordDependentProcessModelsFunction getEventRecordDependentProcessModelsFunction,
      ConvertAutomationIdToTypeInternalFunction convertAutomationIdToTypeInternalFunction
  ) {
    // Guava's ImmutableMap.Builder rejects duplicate keys when build() runs, so two functions
    // sharing an FN_ID make context startup fail instead of one silently replacing the other. Both
    // the public automationType function and automationType_internal are registered, each under
    // its own Id.
    final ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(GetRecordEventsCfgByBaseRecordTypeIdFunction.FN_ID, getRecordEventsCfgByBaseRecordTypeIdFunction)
        .put(GetRecordEventsCfgIdFunction.FN_ID, getRecordEventsCfgIdFunction)
        .put(GetRecordEventsCfgByEventRecordTypeUuidFunction.FN_ID, getRecordEventsCfgByEventRecordTypeUuidFunction)
        .put(GetRecordEventsCfgByBaseRecordTypeUuidFunction.FN_ID, getRecordEventsCfgByBaseRecordTypeUuidFunction)
        .put(ConvertAutomationIdToTypeFunction.FN_ID, convertAutomationIdToType)
        .put(ConvertAutomationTypeToIdFunction.FN_ID, convertAutomationTypeToId)
        .put(GetOrderedAutomationNamesFunction.FN_ID, getOrderedAutomationNamesFunction)
        .put(GetOrderedAutomationIdsFunction.FN_ID, getOrderedAutomationIdsFunction)
        .put(GetOrderedAutomationLocalizedNamesFunction.FN_ID, getOrderedAutomationLocalizedNamesFunction)
        .put(GetEventRecordDependentProcessModelsFunction.FN_ID, getEventRecordDependentProcessModelsFunction)
        .put(ConvertAutomationIdToTypeInternalFunction.FN_ID, convertAutomationIdToTypeInternalFunction)
        .build();

    // The supplier receives the finished immutable map, so the set of functions is fixed once this
    // bean exists.
    return new FunctionSupplier(fns);
  }

  /**
   * The four configuration-lookup functions all take the same RecordEventsCfgService bean and
   * differ only in which key they look up by.
   */
  @Bean
  public GetRecordEventsCfgByBaseRecordTypeIdFunction getRecordEventsCfgByBaseRecordTypeIdFunction(RecordEventsCfgService recordEventsCfgService) {
    return new GetRecordEventsCfgByBaseRecordTypeIdFunction(recordEventsCfgService);
  }

  @Bean
  public GetRecordEventsCfgByBaseRecordTypeUuidFunction getRecordEventsCfgByBaseRecordTypeUuidFunction(RecordEventsCfgService recordEventsCfgService) {
    return new GetRecordEventsCfgByBaseRecordTypeUuidFunction(recordEventsCfgService);
  }

  @Bean
  public GetRecordEventsCfgByEventRecordTypeUuidFunction getRecordEventsCfgByEventRecordTypeUuidFunction(RecordEventsCfgService recordEventsCfgService) {
    return new GetRecordEventsCfgByEventRecordTypeUuidFunction(recordEventsCfgService);
  }

  @Bean
  public GetRecordEventsCfgIdFunction getRecordEventsCfgIdFunction(RecordEventsCfgService recordEventsCfgService) {
    return new GetRecordEventsCfgIdFunction(recordEventsCfgService);
  }

  /**
   * Registered as its own bean for the reaction machinery and not added to the function supplier.
   */
  @Bean
  public GenerateRecordEventReaction generateRecordEventReaction(DatabaseBackedGenerationManager recordEventsManager) {
    return new GenerateRecordEventReaction(recordEventsManager);
  }

  /**
   * Created with no dependencies; the same instance is both registered directly and passed into
   * the public automationType function.
   */
  @Bean
  public ConvertAutomationIdToTypeInternalFunction convertAutomationIdToTypeInternalFunction() {
    return new ConvertAutomationIdToTypeInternalFunction();
  }

  /**
   * The public function delegates its evaluation to the internal bean, so both function Ids share
   * one conversion implementation.
   */
  @Bean
  public ConvertAutomationIdToTypeFunction convertAutomationIdToType(ConvertAutomationIdToTypeInternalFunction convertAutomationIdToTypeInternalFunction) {
    return new ConvertAutomationIdToTypeFunction(convertAutomationIdToTypeInternalFunction);
  }

  @Bean
  public ConvertAutomationTypeToIdFunction convertAutomationTypeToId() {
    return new ConvertAutomationTypeToIdFunction();
  }

  /**
   * Package-private bean methods are still processed by Spring; these three take no dependencies
   * because they read only the AutomationIdentifierType enum.
   */
  @Bean
  GetOrderedAutomationNamesFunction getOrderedAutomationNamesFunction() {
    return new GetOrderedAutomationNamesFunction();
  }

  @Bean
  GetOrderedAutomationIdsFunction getOrderedAutomationIdsFunction() {
    return new GetOrderedAutomationIdsFunction();
  }

  @Bean
  GetOrderedAutomationLocalizedNamesFunction getOrderedAutomationLocalizedNamesFunction() {
    return new GetOrderedAutomationLocalizedNamesFunction();
  }

  /**
   * Needs both the design-object dependency index and the object service, because it first finds
   * dependent process models and then loads their properties.
   */
  @Bean
  public GetEventRecordDependentProcessModelsFunction getEventRecordDependentProcessModelsFunction(DesignObjectSearchService designObjectSearchService,
      AppianObjectService objectService) {
    return new GetEventRecordDependentProcessModelsFunction(designObjectSearchService, objectService);
  }
}
