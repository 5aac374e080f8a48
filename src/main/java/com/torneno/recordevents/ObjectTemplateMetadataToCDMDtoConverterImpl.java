/*
 * Turns the record-type objects selected in a template recipe into table-generation data for
 * codeless data modeling. convert asks TemplateRecipeHelper for record-type metadata maps keyed by
 * recipe object id and keeps those flagged for table creation. For each one it builds a
 * CodelessDataModelingDto through getCodelessDataModelingDto, which fills the primary key, columns
 * and relationships from the same nested map. The results are returned sorted by table order. Any
 * failure along the way, such as a missing key or an unsupported field type, surfaces as a single
 * DatabaseBackedGenerationException.
 */
package com.torneno.recordevents;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.CodelessDataModelingFieldType;
import com.torneno.objecttemplates.core.BusinessMetadataHolder;
import com.torneno.objecttemplates.core.recipe.TemplateRecipeHelper;
import com.torneno.objecttemplates.recipe.TemplateRecipe;
import com.torneno.type.cdt.value.CodelessDataModelingColumn;
import com.torneno.type.cdt.value.CodelessDataModelingDto;
import com.torneno.type.cdt.value.DesignerDtoRecordRelationshipCfg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectTemplateMetadataToCDMDtoConverterImpl implements
        ObjectTemplateMetadataToCDMDtoConverter<BusinessMetadataHolder> {

    private static final Logger LOG = LoggerFactory.getLogger(ObjectTemplateMetadataToCDMDtoConverter.class);
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String VARCHAR = "VARCHAR";
    /**
     * Keys looked up in the nested recipe metadata maps that the methods below read.
     */
    public static final String FIELDS = "fields";
    public static final String NAME = "name";
    public static final String SHOULD_CREATE_TABLE = "shouldCreateTable";
    public static final String DATA_SOURCE_UUID = "dataSourceUuid";
    public static final String RECORD_TYPE_UUID = "uuid";
    public static final String TABLE_ORDER = "tableOrder";
    public static final String Q_NAME = "qName";
    public static final String SOURCE_FIELD_NAME = "sourceFieldName";
    public static final String SOURCE_FIELD_LENGTH = "sourceFieldLength";
    public static final String RELATIONSHIP_NAME = "relationshipName";
    public static final String FIELD_NAME = "fieldName";
    public static final String TABLE_VALUES = "tableValues";
    public static final String COLUMN_NAME = "columnName";
    public static final String COLUMN_VALUES = "columnValues";




    @Override
    public List<CdmTableGenerationData> convert(BusinessMetadataHolder businessMetadata)
            throws DatabaseBackedGenerationException {
        try {
            Map<String, Map<String, Object>> selectedObjectsByTypeMap = TemplateRecipeHelper.getSelectedObjectsByType(businessMetadata,
                    TemplateRecipe.ObjectType.RECORD_TYPE);

            List<CdmTableGenerationData> cdmTableGenerationDataList = new ArrayList<>();

            for (Map.Entry<String, Map<String, Object>> entry : selectedObjectsByTypeMap.entrySet()) {
                Map<String, Object> metadata = entry.getValue();
                // Only entries whose shouldCreateTable resolves to true are converted, with false
                // passed as the fallback; skipped entries add nothing to the result.
                boolean shouldCreateTable = TemplateRecipe.resolveBooleanField(metadata, SHOULD_CREATE_TABLE, Boolean.FALSE);
                if (shouldCreateTable) {
                    int tableOrder = TemplateRecipe.resolveIntField(metadata, TABLE_ORDER, null);
                    CodelessDataModelingDto cdmDto = getCodelessDataModelingDto(metadata);
                    String recipeObjectId = entry.getKey();
                    cdmTableGenerationDataList.add(new CdmTableGenerationData(cdmDto, metadata,
                            TemplateRecipe.ObjectType.RECORD_TYPE, recipeObjectId, tableOrder));
                }
            }
            // List.sort is stable, so entries with equal tableOrder keep the iteration order of
            // the selected-objects map; table orders 3, 1, 2 come out as 1, 2, 3.
            cdmTableGenerationDataList.sort(Comparator.comparingInt(CdmTableGenerationData::getTableOrder));
            return cdmTableGenerationDataList;
        } catch (Exception e) {
            // Every exception is logged with its stack trace and rethrown with the
            // CONVERT_RECIPE_TO_DTO_ERROR code, including null dereferences from absent keys and
            // the RuntimeException from getFieldType; only the cause's message is carried over.
            LOG.error("Failed to convert recipe object to codeless data modeling DTO", e);
            throw new DatabaseBackedGenerationException(
                    DatabaseBackedObjectGenerationErrorCode.CONVERT_RECIPE_TO_DTO_ERROR, e.getMessage());
        }
    }

    /**
     * Flattens tableValues into one single-entry dictionary per column value, keyed by that
     * entry's fieldName. For example, fieldName "status" with columnValues ["A", "B"] gives
     * {status: "A"} and {status: "B"}. A missing tableValues list gives an empty array.
     */
    private static ImmutableDictionary [] getTableValues (Map<String, Object> objectMap){
        List<ImmutableDictionary> immutableDictionaries = new ArrayList<>();
        List<Map<String, Object>> tableValues = (List<Map<String, Object>>) objectMap.get(TABLE_VALUES);
        if (tableValues != null) {
            tableValues.forEach(tableValue -> {
                String fieldName = tableValue.get(FIELD_NAME).toString();
                List<String> columnValues = ((List<String>) tableValue.get(COLUMN_VALUES));
                columnValues.forEach(record -> {
                    immutableDictionaries.add(ImmutableDictionary.of(fieldName, Type.STRING.valueOf(record)));
                });
            });
        }
        return immutableDictionaries.toArray(new ImmutableDictionary[0]);
    }

    private CodelessDataModelingDto getCodelessDataModelingDto(Map<String, Object> objectMetadata) {
        CodelessDataModelingDto codelessDataModelingDto = new CodelessDataModelingDto();
        // Each of these four keys must hold a non-null value because toString is called directly;
        // an absent one throws and aborts the whole conversion in convert.
        codelessDataModelingDto.setDatasourceUuid(objectMetadata.get(DATA_SOURCE_UUID).toString());
        codelessDataModelingDto.setRecordTypeUuid(objectMetadata.get(RECORD_TYPE_UUID).toString());
        codelessDataModelingDto.setRecordTypeName(objectMetadata.get(NAME).toString());
        codelessDataModelingDto.setTableName(objectMetadata.get("tableName").toString());

        // The primary key is optional: when no field is marked isRecordId, the pk column uuid is
        // left unset.
        getPkColumnUuid(objectMetadata).ifPresent(codelessDataModelingDto::setPkColumnUuid);

        codelessDataModelingDto.setColumns(getCodelessDataModelingColumns(objectMetadata));

        codelessDataModelingDto.setRelationships(getRelationships(objectMetadata));

        return codelessDataModelingDto;
    }

    /**
     * Maps each relationship entry to a config. All seven keys read here must be present and
     * non-null, or toString throws. A missing relationships list yields an empty list.
     */
    private List<DesignerDtoRecordRelationshipCfg> getRelationships(Map<String, Object> objectMetadata) {
        List<Map<String, Object>> relationships = (List<Map<String, Object>>) objectMetadata.get("relationships");
        if (relationships != null) {
            return relationships.stream().map(relationship -> {
                DesignerDtoRecordRelationshipCfg relCfg = new DesignerDtoRecordRelationshipCfg();
                relCfg.setRelationshipType(relationship.get("relationshipType").toString());
                relCfg.setSourceRecordTypeFieldUuid(relationship.get("sourceRecordTypeFieldUuid").toString());
                relCfg.setTargetRecordTypeFieldUuid(relationship.get("targetRecordTypeFieldUuid").toString());
                relCfg.setName(relationship.get("name").toString());
                relCfg.setTargetRecordTypeUuid(relationship.get("targetRecordTypeUuid").toString());
                relCfg.setTargetRecordTypeName(relationship.get("targetRecordTypeName").toString());
                relCfg.setUuid(relationship.get("uuid").toString());
                return relCfg;
            }).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private Optional<String> getPkColumnUuid(Map<String, Object> objectMetadata) {
        // Takes the first field whose isRecordId is true, in list order. Since the value is cast
        // to boolean, every field checked up to the match needs a non-null Boolean there, and a
        // missing fields list fails too.
        return ((List<Map<String, Object>>) objectMetadata.get(FIELDS)).stream()
                .filter(field -> (boolean) field.get("isRecordId"))
                .map(field -> field.get("uuid").toString())
                .findFirst();
    }

    private List<CodelessDataModelingColumn> getCodelessDataModelingColumns(Map<String, Object> objectMetadata) {
        // Produces one column per entry of the fields list, in the same order. Every column is
        // built fresh, so isExisting is always false.
        return ((List<Map<String, Object>>) objectMetadata.get(FIELDS)).stream()
                .map(field -> {
                    CodelessDataModelingColumn column = new CodelessDataModelingColumn();
                    column.setUuid(field.get("uuid").toString());
                    // Only the local part of the qualified type name identifies the field type
                    String fieldType = QName.valueOf(field.get(Q_NAME).toString()).getLocalPart();

                    CodelessDataModelingFieldType codelessDataModelingFieldType = getFieldType(fieldType);
                    // Only TEXT columns get a length. A sourceFieldLength of any Number type is
                    // widened to long, so Integer 100 becomes 100L. A missing value, or a string
                    // such as "100", falls back to 255.
                    if (codelessDataModelingFieldType.equals(CodelessDataModelingFieldType.TEXT)) {
                        Object sourceLength = field.get(SOURCE_FIELD_LENGTH);
                        if (sourceLength instanceof Number) {
                            column.setLength(((Number) sourceLength).longValue());
                        } else {
                            column.setLength(255L);
                        }
                    }
                    column.setFieldType(codelessDataModelingFieldType);

                    column.setIsExisting(false);

                    // Comparing the string form accepts both Boolean true and the string "true";
                    // any other value means not unique, but a missing isUnique key throws.
                    column.setIsUnique(field.get("isUnique").toString().equals("true"));

                    column.setRecordFieldName(field.get(NAME).toString());
                    column.setColumnName(field.get(SOURCE_FIELD_NAME).toString());

                    // The presence of the relationshipName key alone marks the column as generated
                    // for a relationship, even if its value is null.
                    column.setIsGeneratedForRelationship(field.containsKey(RELATIONSHIP_NAME));
                    return column;
                })
                .collect(Collectors.toList());
    }

    /**
     * Matches the local part case-sensitively: "{ns}Text" yields "Text" and so TEXT, and "User"
     * maps to USERNAME. Any other name, including "text", throws, and convert turns that into its
     * conversion error.
     */
    private CodelessDataModelingFieldType getFieldType(String fieldType) {
        switch (fieldType) {
            case "Text":
                return CodelessDataModelingFieldType.TEXT;
            case "Integer":
                return CodelessDataModelingFieldType.INTEGER;
            case "Decimal":
                return CodelessDataModelingFieldType.DECIMAL;
            case "Date":
                return CodelessDataModelingFieldType.DATE;
            case "Datetime":
                return CodelessDataModelingFieldType.DATETIME;
            case "Boolean":
                return CodelessDataModelingFieldType.BOOLEAN;
            case "User":
                return CodelessDataModelingFieldType.USERNAME;
            case "Group":
                return CodelessDataModelingFieldType.GROUP;
            default:
                throw new RuntimeException("Unsupported field type");
        }
    }
}
