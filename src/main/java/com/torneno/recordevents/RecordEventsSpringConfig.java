/*
 * Spring configuration that wires the record events services: the configuration service, the
 * recipe-to-DTO converter, the generation manager, and the mining data provider initializer with
 * the two factories built on it. Spring resolves each bean method's parameters by type from this
 * context. Beans used here but not defined here, such as CodelessDataModelingManager,
 * RecordEventsTracing and the connector factory, have to come from the imported configurations or
 * elsewhere in the context. Both mining factories receive the initializer bean, so they share one
 * instance under Spring's default singleton scope.
 */
package com.torneno.recordevents;

import com.torneno.codelessdatamodeling.CodelessDataModelingSpringConfig;
import com.torneno.codelessdatamodeling.services.CodelessDataModelingManager;
import com.torneno.datasources.AppianDataSourcesSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.objecttemplates.core.ObjectTemplatesInAeCoreSpringConfig;
import com.torneno.objecttemplates.core.recipe.TemplateRecipeServiceAgent;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.RecordDaoSpringConfig;
import com.torneno.record.RecordDtoConverterSpringConfig;
import com.torneno.record.data.RecordDataAccessSpringConfig;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.recordevents.convert.RecordEventsCfgToDtoConverterImpl;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.record.sources.systemconnector.SystemConnectorSpringConfig;
import com.torneno.recordevents.mining.RecordEventsLogMiningDataProviderFactory;
import com.torneno.recordevents.mining.RecordsCaseAttributesMiningDataProviderFactory;
import com.torneno.recordevents.monitoring.RecordEventsMonitoringSpringConfig;
import com.torneno.recordevents.monitoring.RecordEventsTracing;
import com.torneno.recordevents.persistence.RecordEventsCfgService;
import com.torneno.recordevents.persistence.RecordEventsCfgStorage;
import com.torneno.recordevents.queries.RecordEventsMiningDataProviderInitializer;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        AppianDataSourcesSpringConfig.class,
        CodelessDataModelingSpringConfig.class,
        EngFeatureTogglesSpringConfig.class,
        ObjectTemplatesInAeCoreSpringConfig.class,
        RecordCommonSpringConfig.class,
        RecordDaoSpringConfig.class,
        RecordDataAccessSpringConfig.class,
        RecordDtoConverterSpringConfig.class,
        RecordEventsMonitoringSpringConfig.class,
        RecordEventsFeatureTogglesSpringConfig.class,
        SystemConnectorSpringConfig.class,
        TypeSpringConfig.class
})
public class RecordEventsSpringConfig {
    // These three caps on distinct value counts (categorical field data, action field data, event
    // user field data) are passed to ConfigurationOptions in this order, and that order has to
    // match its constructor's parameters.
    public static final long MAX_DISTINCT_COUNT_FOR_FIELD_CATEGORICAL_DATA = 5000;
    public static final long MAX_DISTINCT_COUNT_FOR_ACTION_FIELD_DATA = 50;
    public static final long MAX_DISTINCT_COUNT_FOR_EVENT_USER_FIELD_DATA = 10000;

    // The DTO converter is created inline with the TypeService rather than taken from the context,
    // so each service built here gets its own converter instance.
    @Bean
    public RecordEventsCfgService recordEventsService(RecordEventsCfgStorage recordEventsCfgStorage,
                                                      RecordTypeDefinitionService recordTypeDefinitionService,
                                                      TypeService typeService) {
        return new RecordEventsCfgServiceImpl(recordEventsCfgStorage,
                                              recordTypeDefinitionService,
                                              new RecordEventsCfgToDtoConverterImpl(typeService));
    }

    // Provided as a bean so recordEventsManager below receives it by type.
    @Bean
    public ObjectTemplateMetadataToCDMDtoConverter recordEventsRecipeToDtoConverter() {
        return new ObjectTemplateMetadataToCDMDtoConverterImpl();
    }

    // The RecordTypeDefinitionService bean is passed where the manager expects a
    // ReplicatedRecordTypeLookup, so that service is what resolves the base record type by UUID
    // during generation.
    @Bean
    public DatabaseBackedGenerationManager recordEventsManager(ObjectTemplateMetadataToCDMDtoConverter objectTemplateMetadataToCDMDtoConverter,
                                                               CodelessDataModelingManager codelessDataModelingManager,
                                                               TemplateRecipeServiceAgent templateRecipeServiceAgent,
                                                               RecordEventsTracing recordEventsTracing,
                                                               SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory,
                                                               RecordTypeDefinitionService recordTypeDefinitionService) {

        return new RecordEventsGenerationManagerImpl(
                objectTemplateMetadataToCDMDtoConverter,
                codelessDataModelingManager,
                templateRecipeServiceAgent,
                recordEventsTracing,
                sourceSystemConnectorFactory,
                recordTypeDefinitionService);
    }

    // Combines record type lookup, query execution, configuration access, data steward access
    // checks and feature toggles with the distinct-count caps above into the one initializer
    // shared by the mining factories.
    @Bean
    public RecordEventsMiningDataProviderInitializer recordEventsMiningDataProviderInitializer(ReplicatedRecordTypeLookup recordTypeLookup,
                                                                                               QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor,
                                                                                               RecordEventsCfgService recordEventsCfgService,
                                                                                               DataStewardAccessValidator dataStewardAccessValidator,
                                                                                               FeatureToggleClient featureToggleClient) {
        return new RecordEventsMiningDataProviderInitializer(
                recordTypeLookup,
                queryRecordTypeFunctionExecutor,
                recordEventsCfgService,
                dataStewardAccessValidator,
                new RecordEventsMiningDataProviderInitializer.ConfigurationOptions(MAX_DISTINCT_COUNT_FOR_FIELD_CATEGORICAL_DATA,
                                                                                   MAX_DISTINCT_COUNT_FOR_ACTION_FIELD_DATA,
                                                                                   MAX_DISTINCT_COUNT_FOR_EVENT_USER_FIELD_DATA),
                featureToggleClient
        );
    }

    // Takes the initializer bean defined above, so event log providers use the same caps and
    // collaborators as case attribute providers.
    @Bean
    public RecordEventsLogMiningDataProviderFactory recordsEventLogMiningDataProviderFactory(RecordEventsMiningDataProviderInitializer recordEventsMiningDataProviderInitializer) {
        return new RecordEventsLogMiningDataProviderFactory(recordEventsMiningDataProviderInitializer);
    }

    // Shares the same initializer bean as the event log factory.
    @Bean
    public RecordsCaseAttributesMiningDataProviderFactory recordsCaseAttributesMiningDataProviderFactory(RecordEventsMiningDataProviderInitializer recordEventsMiningDataProviderInitializer) {
        return new RecordsCaseAttributesMiningDataProviderFactory(recordEventsMiningDataProviderInitializer);
    }
}
