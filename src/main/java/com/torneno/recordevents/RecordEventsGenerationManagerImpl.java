/*
 * Builds the database tables and design objects for a record events template recipe.
 * generateTablesAndObjects first converts the recipe metadata into one CDM DTO per table. It then
 * gathers source field metadata for those tables and for the base record type, and createTables
 * generates, combines and publishes the SQL. When table creation succeeds, sequence UUIDs found in
 * each table's datasource are written back through the recipe metadata holder, and the same holder
 * is then handed to object generation. Results report the combined SQL document id under the
 * "documentID" key, and failures in conversion or table creation come back as an unsuccessful
 * result carrying an error map.
 */
package com.torneno.recordevents;

import com.torneno.codelessdatamodeling.CodelessDataModelingTracingContext;
import com.torneno.codelessdatamodeling.entities.CodelessDataModelingGenerationResult;
import com.torneno.codelessdatamodeling.services.CodelessDataModelingManager;
import com.torneno.codelessdatamodeling.services.RecordTypeSourceFieldMetadata;
import com.torneno.codelessdatamodeling.services.SourceFieldMetadata;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.objecttemplates.DesignObjectTemplateException;
import com.torneno.objecttemplates.DesignObjectTemplateResult;
import com.torneno.objecttemplates.ObjectTemplateTracingContext;
import com.torneno.objecttemplates.TemplateError;
import com.torneno.objecttemplates.core.BusinessMetadataHolder;
import com.torneno.objecttemplates.core.recipe.BusinessMetadataUpdateTemplateProxy;
import com.torneno.objecttemplates.core.recipe.GenericMetadataValue;
import com.torneno.objecttemplates.core.recipe.TemplateRecipeServiceAgent;
import com.torneno.objecttemplates.recipe.metadata.TemplateRecipeMetadata;
import com.torneno.objecttemplates.request.TemplateRecipeId;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.schema.SourceRecordIdGenerator;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.recordevents.monitoring.RecordEventsTracing;
import com.torneno.type.cdt.value.CodelessDataModelingColumn;
import com.torneno.type.cdt.value.CodelessDataModelingDto;
import com.google.common.collect.ImmutableList;

import io.micrometer.core.instrument.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class RecordEventsGenerationManagerImpl implements DatabaseBackedGenerationManager {

    private static final Logger LOG = LoggerFactory.getLogger(RecordEventsGenerationManagerImpl.class);

    /**
     * Key under which the combined SQL document id is added to the returned dictionary, both when
     * table creation fails and after design objects are generated.
     */
    private static final String DOCUMENT_ID_KEY = "documentID";

    /**
     * Appended to the lowercased table name to form the sequence name looked up for each table, so
     * table "Order_Events" is matched against "order_events_sq".
     */
    private static final String SEQUENCE_SUFFIX = "_sq";

    private final ObjectTemplateMetadataToCDMDtoConverter objectTemplateMetadataToCDMDtoConverter;
    private final CodelessDataModelingManager codelessDataModelingManager;
    private final TemplateRecipeServiceAgent templateRecipeServiceAgent;
    private final ReplicatedRecordTypeLookup recordTypeLookup;

    /**
     * Used only after the tables exist, to read the record id generators (sequences) of each
     * datasource the generated tables belong to.
     */
    private final SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory;

    private final RecordEventsTracing recordEventsTracing;

    public RecordEventsGenerationManagerImpl(
            ObjectTemplateMetadataToCDMDtoConverter objectTemplateMetadataToCDMDtoConverter,
            CodelessDataModelingManager codelessDataModelingManager,
            TemplateRecipeServiceAgent templateRecipeServiceAgent,
            RecordEventsTracing recordEventsTracing,
            SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory,
            ReplicatedRecordTypeLookup recordTypeLookup) {
        this.objectTemplateMetadataToCDMDtoConverter = objectTemplateMetadataToCDMDtoConverter;
        this.codelessDataModelingManager = codelessDataModelingManager;
        this.templateRecipeServiceAgent = templateRecipeServiceAgent;
        this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
        this.recordTypeLookup = recordTypeLookup;
        this.recordEventsTracing = recordEventsTracing;
    }

    /**
     * Runs the whole flow inside recordEventsTracing.trace under the recipe id. Steps run strictly
     * in order: convert metadata, build the field metadata map, create tables, then update
     * metadata and generate objects. Later steps need the DTOs and holder from conversion, and
     * object generation runs only when table creation reports success.
     */
    @Override
    public DatabaseBackedGenerationManagerResult generateTablesAndObjects(
            Map<String, Value> metadata,
            String appUuid,
            String recipeId,
            int templateVersionId,
            String baseRecordTypeName,
            String baseRecordTypeUuid) {

        return recordEventsTracing.trace(recipeId, () -> {
            final BusinessMetadataHolder businessMetadataHolder;
            final List<CdmTableGenerationData> cdmTableGenerationData;
            try {
                // Either conversion failure returns CONVERT_RECIPE_TO_DTO_ERROR without a document
                // id, because no SQL has been generated yet.
                businessMetadataHolder = TemplateRecipeServiceAgent.convertToRecipeObjectMap(templateVersionId, metadata);
                cdmTableGenerationData = objectTemplateMetadataToCDMDtoConverter.convert(businessMetadataHolder);
            } catch (DatabaseBackedGenerationException | DesignObjectTemplateException e) {
                recordEventsTracing.observe(DatabaseBackedObjectGenerationErrorCode.CONVERT_RECIPE_TO_DTO_ERROR.toString(), e);
                LOG.error("Failed to convert object metadata to CDM DTO", e);
                return new DatabaseBackedGenerationManagerResult(
                        false,
                        ReturnDictionary.returnErrorMap(DatabaseBackedObjectGenerationErrorCode.CONVERT_RECIPE_TO_DTO_ERROR.toString()));
            }

            // Keyed by record type UUID and including the base record type, so the same map is
            // available to SQL generation for every table.
            Map<String, RecordTypeSourceFieldMetadata> sourceFieldMetadataMap = getSourceFieldMetadataMap(cdmTableGenerationData, baseRecordTypeUuid);

            CodelessDataModelingGenerationResult cdmResult = createTables(
                    baseRecordTypeName,
                    cdmTableGenerationData,
                    sourceFieldMetadataMap,
                    CodelessDataModelingTracingContext.RECORD_EVENTS);

            // When createTables stopped at a failed per-table generation, this id comes from that
            // table's result rather than from a combined document.
            final Long combinedSqlDocId = cdmResult.getSqlDocumentId();

            if (!cdmResult.isSuccess()) {
                // Keeps the error entries reported by table creation and only adds the document
                // id, so the caller can still reach whatever SQL document was produced.
                final FluentImmutableDictionary returnDictionary = FluentImmutableDictionary
                        .fromExistingImmutableDictionary(cdmResult.getReturnDictionary())
                        .put(DOCUMENT_ID_KEY, Value.valueOf(combinedSqlDocId));
                return new DatabaseBackedGenerationManagerResult(false, returnDictionary.toValue());
            }

            // Runs before generateDesignObjects so that sequence names recorded for the holder are
            // in place when the same holder is passed to object generation.
            updateMetadataAfterTableCreation(businessMetadataHolder, cdmTableGenerationData);
            return generateDesignObjects(businessMetadataHolder, appUuid, recipeId, templateVersionId, combinedSqlDocId);

        }, e -> {
            // Error callback given the exception from the traced work; whatever the cause, the
            // caller sees only GENERIC_ERROR and no document id.
            recordEventsTracing.observe(DatabaseBackedObjectGenerationErrorCode.GENERIC_ERROR.toString());
            LOG.error("Failed to generate tables and objects for record events", e);
            return new DatabaseBackedGenerationManagerResult(
                    false,
                    ReturnDictionary.returnErrorMap(DatabaseBackedObjectGenerationErrorCode.GENERIC_ERROR.toString()));
        });
    }

    /**
     * Three passes over the table list: generate SQL for each table, combine all generated
     * documents into one named after the base record type, then publish each table's SQL. The
     * first failure in any pass ends the method with that failure. Only a fully successful run
     * returns the combined result, whose document id covers every table.
     */
    private CodelessDataModelingGenerationResult createTables(
            String baseRecordTypeName,
            List<CdmTableGenerationData> cdmTableGenerationDataList,
            Map<String, RecordTypeSourceFieldMetadata> sourceFieldMetadataMap,
            CodelessDataModelingTracingContext tracingContext) {

        // Filled in list order, one id per table, so the publish pass can find a table's document
        // by its position in the list.
        List<Long> sqlDocIds = new ArrayList<>();
        // Stays null until combineSqlDocs returns, which tells the exception handler whether a
        // combined document exists to point at.
        CodelessDataModelingGenerationResult combineResult = null; // For error document reference

        try {
            for (CdmTableGenerationData cdmTableGenerationData : cdmTableGenerationDataList) {
                CodelessDataModelingDto cdmDto = cdmTableGenerationData.getCodelessDataModelingDto();

                // The shared field metadata map is passed for every table, while the other
                // arguments are the same fixed values for each call.
                CodelessDataModelingGenerationResult sqlGenerationResult = codelessDataModelingManager.generateSql(
                        tracingContext,
                        cdmDto,
                        Collections.emptyList(),
                        false,
                        cdmTableGenerationData.getTableValues(),
                        false,
                        false,
                        sourceFieldMetadataMap);

                if (!sqlGenerationResult.isSuccess()) {
                    LOG.error("Failed to generate SQL for Record Events");
                    // Returned before any combining or publishing, so no table is published when
                    // any single table's SQL cannot be generated.
                    return sqlGenerationResult;
                }

                sqlDocIds.add(sqlGenerationResult.getSqlDocumentId());
            }

            combineResult = codelessDataModelingManager.combineSqlDocs(
                    tracingContext,
                    Value.getNull(),
                    sqlDocIds,
                    baseRecordTypeName,
                    true);

            if (!combineResult.isSuccess()) {
                LOG.error("Failed to combine SQLs for Record Events");
                return combineResult;
            }

            // Publish the SQL generated for each table
            for (CdmTableGenerationData cdmTableGenerationData : cdmTableGenerationDataList) {
                CodelessDataModelingDto cdmDto = cdmTableGenerationData.getCodelessDataModelingDto();
                // The index of this DTO's entry in the list selects the SQL document generated for
                // it in the first pass, and the DTO's column count is passed alongside its table
                // name.
                CodelessDataModelingGenerationResult publishResult = codelessDataModelingManager.publishSql(
                        tracingContext,
                        cdmDto.getDatasourceUuid(),
                        sqlDocIds.get(cdmTableGenerationDataList.indexOf(cdmTableGenerationData)),
                        cdmDto.getTableName(),
                        false,
                        cdmDto.getColumns().size()
                );

                if (!publishResult.isSuccess()) {
                    LOG.error("Failed to publish SQL for Record Events");
                    // The failure keeps the publish error entries but reports the combined
                    // document id, since by this point the combined script exists.
                    return CodelessDataModelingGenerationResult.failureResult(
                            combineResult.getSqlDocumentId(),
                            publishResult.getReturnDictionary());
                }

            }
            return combineResult;
        } catch (Exception e) {
            LOG.error("Failed to create Record Event tables");
            recordEventsTracing.observe(DatabaseBackedObjectGenerationErrorCode.CREATE_TABLES_ERROR.toString(), e);
            // With three tables, an exception during the second generateSql call leaves
            // combineResult null, so the failure carries no document id; an exception while
            // publishing carries the combined id.
            final Long sqlDownloadDocument = combineResult != null ? combineResult.getSqlDocumentId() : null;
            return CodelessDataModelingGenerationResult.failureResult(sqlDownloadDocument,
                    ReturnDictionary.returnErrorMap(DatabaseBackedObjectGenerationErrorCode.GENERIC_ERROR.toString()));
        }
    }

    /**
     * Best effort: any exception is logged and traced, and generation carries on with the metadata
     * as it was. Only tables whose datasource exposes a generator named after the table get a
     * "sequenceName" entry.
     */
    private void updateMetadataAfterTableCreation(BusinessMetadataHolder businessMetadataHolder,
                                                  List<CdmTableGenerationData> cdmTableGenerationDataList) {
        try {
            // A set, so each datasource's connector is queried once even when several tables share
            // it.
            Set<String> datasourceUuids = cdmTableGenerationDataList.stream()
                    .map(tableData -> tableData.getCodelessDataModelingDto().getDatasourceUuid())
                    .collect(Collectors.toSet());

            Map<String, Map<String, String>> sequencesPerDatasourceMap = new HashMap<>();
            for (String datasourceUuid : datasourceUuids) {
                final SourceSystemConnector<?, ?> sourceSystemConnector =
                        sourceSystemConnectorFactory.get(RecordSourceType.RDBMS_TABLE, datasourceUuid);

                // Keys are lowercased so the lookup ignores case, while values keep the UUID as
                // the connector returned it. Two generators whose UUIDs differ only in case make
                // toMap throw, which lands in the catch below and skips the whole update.
                Map<String, String> sequences = sourceSystemConnector.getRecordIdGenerators()
                        .stream()
                        .collect(Collectors.toMap(
                                seq -> seq.getUuid().toLowerCase(),
                                SourceRecordIdGenerator::getUuid));

                if (!sequences.isEmpty()) {
                    sequencesPerDatasourceMap.put(datasourceUuid, sequences);
                }
            }

            // When no datasource has any generator there is nothing to record, and the metadata
            // proxy is not created.
            if (sequencesPerDatasourceMap.isEmpty()) {
                return;
            }

            final BusinessMetadataUpdateTemplateProxy metadataUpdateTemplateProxy
                    = BusinessMetadataUpdateTemplateProxy.of(businessMetadataHolder);

            for (CdmTableGenerationData tableData : cdmTableGenerationDataList) {
                Map<String, String> sequenceUuidMap = sequencesPerDatasourceMap.get(tableData.getCodelessDataModelingDto().getDatasourceUuid());

                if (sequenceUuidMap != null && !sequenceUuidMap.isEmpty()) {
                    // Table "Order_Events" gives "order_events_sq"; if the datasource has a
                    // generator with UUID "ORDER_EVENTS_SQ", that original-case value is what gets
                    // stored.
                    String expectedSequenceName = tableData.getCodelessDataModelingDto().getTableName().toLowerCase() + SEQUENCE_SUFFIX;
                    String actualSequenceUuid = sequenceUuidMap.get(expectedSequenceName);

                    if (StringUtils.isNotBlank(actualSequenceUuid)) {
                        metadataUpdateTemplateProxy.updateMetadata(
                                tableData.getObjectType(),
                                tableData.getRecipeObjectId(),
                                "sequenceName",
                                GenericMetadataValue.of(actualSequenceUuid));
                    }
                }
            }

        } catch (Exception e) {
            LOG.error("Failed to update metadata after table creation");
            recordEventsTracing.observe(DatabaseBackedObjectGenerationErrorCode.UPDATE_METADATA_AFTER_TABLE_CREATION_ERROR.toString(), e);
        }
    }

    /**
     * Wraps the recipe id and version into a TemplateRecipeId and traces object generation under
     * the recipe id. Success of the returned result follows the template service's result, while
     * the combined SQL document id from table creation is always attached.
     */
    private DatabaseBackedGenerationManagerResult generateDesignObjects(BusinessMetadataHolder businessMetadataHolder, String appUuid,
                                                         String recipeId, int templateVersionId, Long combinedSqlDocId) {
        TemplateRecipeId templateRecipeId = new TemplateRecipeId(recipeId, templateVersionId);
        ObjectTemplateTracingContext otTracingContext = new ObjectTemplateTracingContext(templateRecipeId.getRecipeId());
        DesignObjectTemplateResult generationResult = templateRecipeServiceAgent.generateObjects(
                otTracingContext,
                businessMetadataHolder,
                templateRecipeId,
                appUuid);

        final FluentImmutableDictionary returnDictionary = buildObjectTemplateGenerationResult(generationResult);
        returnDictionary.put(DOCUMENT_ID_KEY, Value.valueOf(combinedSqlDocId));
        return new DatabaseBackedGenerationManagerResult(generationResult.isSuccess(), returnDictionary.toValue());
    }

    /**
     * Turns a DTO into metadata that pairs each column's UUID with its column name under the DTO's
     * table name, keeping column order.
     */
    @NotNull
    private static RecordTypeSourceFieldMetadata getSourceFieldMetadataFromDto(CodelessDataModelingDto cdmDto) {
        List<SourceFieldMetadata> fieldsData = new ArrayList<>();
        for (CodelessDataModelingColumn column : cdmDto.getColumns()) {
            fieldsData.add(new SourceFieldMetadata(column.getUuid(), column.getColumnName()));
        }
        return new RecordTypeSourceFieldMetadata(cdmDto.getTableName(), fieldsData);
    }

    /**
     * Builds the same shape of metadata from an existing record type, using its source and custom
     * fields. The source name is the source UUID up to its first "@", so "abc@def" gives "abc",
     * and a UUID without "@" is used whole.
     */
    public static RecordTypeSourceFieldMetadata getSourceFieldMetadataFromRecordTypeDefinition(SupportsReadOnlyReplicatedRecordType readOnlyBaseRecordTypeDefinition) {
        ImmutableList<ReadOnlyRecordSourceField> baseRecordFields = readOnlyBaseRecordTypeDefinition.getSourceConfiguration().getSourceAndCustomFieldsReadOnly();
        List<SourceFieldMetadata> baseRecordFieldsMetadata = new ArrayList<>();
        for (ReadOnlyRecordSourceField field : baseRecordFields) {
            baseRecordFieldsMetadata.add(new SourceFieldMetadata(field.getUuid(), field.getSourceFieldName()));
        }

        return new RecordTypeSourceFieldMetadata(
                readOnlyBaseRecordTypeDefinition.getSourceConfiguration().getSourceUuid().split("@")[0], baseRecordFieldsMetadata);
    }

    /**
     * Success puts the whole template result as a JSON string under "value", built with the recipe
     * Gson. Failure puts one JSON string per template error under "error" and leaves that key out
     * when the error list is null or empty.
     */
    private FluentImmutableDictionary buildObjectTemplateGenerationResult(DesignObjectTemplateResult generationResult) {
        final FluentImmutableDictionary result = FluentImmutableDictionary.create();
        if (generationResult.isSuccess()) {
            String generationResultText = TemplateRecipeMetadata.RECIPE_GSON.toJson(generationResult, DesignObjectTemplateResult.class);
            result.put("success", Value.TRUE)
                    .put("value", Type.STRING.valueOf(generationResultText));
        } else {
            result.put("success", Value.FALSE);
            List<TemplateError> errors = generationResult.getErrors();

            if (!CollectionUtils.isEmpty(errors)) {
                String[] jsonErrors = errors.stream()
                        .map(error -> TemplateRecipeMetadata.RECIPE_GSON.toJson(error, TemplateError.class))
                        .toArray(String[]::new);

                result.put("error", Type.LIST_OF_STRING.valueOf(jsonErrors));
            }
        }

        return result;
    }

    /**
     * Entries for the generated tables are added first and the base record type last, so a DTO
     * sharing the base record type's UUID is overwritten by the base definition. Exceptions from
     * the record type lookup are thrown to the caller.
     */
    public Map<String, RecordTypeSourceFieldMetadata>  getSourceFieldMetadataMap(List<CdmTableGenerationData> cdmTableGenerationData, String baseRecordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
        Map<String, RecordTypeSourceFieldMetadata> sourceFieldMetadataMap = new HashMap<>();
        for (CdmTableGenerationData cdmTableGenerationDataItem : cdmTableGenerationData) {
            CodelessDataModelingDto cdmDto = cdmTableGenerationDataItem.getCodelessDataModelingDto();
            sourceFieldMetadataMap.put(cdmDto.getRecordTypeUuid(), getSourceFieldMetadataFromDto(cdmDto));
        }

        final SupportsReadOnlyReplicatedRecordType readOnlyBaseRecordTypeDefinition = recordTypeLookup.getByUuid_readOnly(baseRecordTypeUuid);
        sourceFieldMetadataMap.put(baseRecordTypeUuid, getSourceFieldMetadataFromRecordTypeDefinition(readOnlyBaseRecordTypeDefinition));
        return sourceFieldMetadataMap;
    }
}
