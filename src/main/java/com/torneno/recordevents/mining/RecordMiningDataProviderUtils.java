/*
 * Turns record query metadata and mining filter settings into row keys, semantics, field paths and
 * query filter structures for process mining data, and checks the case-to-event relationship.
 * Field lists are walked recursively, descending into relationship fields and building
 * slash-separated uuid paths. Provider filters become QueryFilter or nested LogicalExpression
 * values wrapped in Variants. Relative date operators are sent as BETWEEN with a two-element
 * expression-language list whose bounds come from the date templates held in static fields.
 * Non-null filters pick one selected field or analyst custom field for each required semantic.
 * Several public methods add to and return a list the caller passes in.
 */
package com.torneno.recordevents.mining;

import com.torneno.common.query.FilterOperator;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.ConvertToAppianExpression;
import com.torneno.core.expr.portable.cdt.LogicalOperator;
import com.torneno.environments.core.ExpressionEnvironmentBuilder;
import com.torneno.miningdatasync.data.MiningDataSemantic;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessFilterOperator;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.query.AdsRecordQueryUtils;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.recordevents.queries.RecordsQueryResultSetField;
import com.torneno.recordevents.utils.MiningConstants;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;
import com.torneno.type.cdt.value.QueryFilter;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Holds only static members; the private constructor blocks instantiation.
 */
public final class RecordMiningDataProviderUtils {
  /**
   * Unit names read from filter values; each unit is matched in both singular and plural form by
   * exact, case-sensitive equals.
   */
  private static String DAY = "day";

  private static String DAYS = "days";

  private static String WEEK = "week";

  private static String WEEKS = "weeks";

  private static String MONTH = "month";

  private static String MONTHS = "months";

  private static String YEAR = "year";

  private static String YEARS = "years";

  private static String QUARTER = "quarter";

  private static String QUARTERS = "quarters";

  /**
   * Expression-language snippets evaluated at query time, so each yields the start or end of the
   * current period from fn!today() when the query runs.
   */
  private static String START_OF_TODAY = "fn!toDatetime(fn!today())";

  /**
   * End values fall at 23:59:59 on the last day of the period, so a BETWEEN range includes the
   * whole final day.
   */
  private static String END_OF_TODAY = "fn!datetime(fn!year(fn!today()), fn!month(fn!today()), fn!day(fn!today()), 23, 59, 59, 59)";

  private static String START_OF_THIS_MONTH = "fn!datetime(fn!year(fn!today()), fn!month(fn!today()), 1)";

  private static String END_OF_THIS_MONTH = "fn!datetime(fn!year(fn!today()), fn!month(fn!today()), fn!daysinmonth(fn!month(today()), fn!year(today())), 23, 59, 59, 59)";

  private static String START_OF_THIS_YEAR = "fn!datetime(fn!year(fn!today()), 1, 1)";

  private static String END_OF_THIS_YEAR = "fn!datetime(fn!year(fn!today()), 12, 31, 23, 59, 59, 59)";

  /**
   * Steps back weekday(today) - 1 days from today, so today itself is the week start whenever
   * fn!weekday returns 1.
   */
  private static String START_OF_THIS_WEEK = "a!subtractDateTime(startDateTime: fn!today(), days: fn!weekday(fn!today()) - 1)";

  /**
   * Filled by a method call rather than a literal, so this field must stay below
   * START_OF_THIS_WEEK; if it were moved above, the format call would read that field while it is
   * still null.
   */
  private static String END_OF_THIS_WEEK = getEndOfCurrentWeek();

  /**
   * Operators whose query filter is sent as BETWEEN with a computed two-bound value expression.
   */
  private static List<MiningProcessFilterOperator> BETWEEN_OPERATORS = List.of(MiningProcessFilterOperator.RELATIVE, MiningProcessFilterOperator.IN_THE_NEXT, MiningProcessFilterOperator.IS_THIS);

  private RecordMiningDataProviderUtils() {
  }

  /**
   * Appends, depth first, the field name of every non-relationship field to rowHeaderKeys and
   * returns that same list. A relationship field adds no key itself; its related fields are added
   * in its place by bare name, with no path prefix. For example, fields [a, rel{b, c}, d] add a,
   * b, c, d in that order.
   */
  public static List<String> getDataRowKeys(List<String> rowHeaderKeys, List<RecordsQueryResultSetField> querySetFields) {
    querySetFields.forEach(field -> {
      if (field.isRelationship()) {
        getDataRowKeys(rowHeaderKeys, field.getRelatedRecordResultSetFields());
      } else {
        rowHeaderKeys.add(field.getFieldName());
      }
    });
    return rowHeaderKeys;
  }

  /**
   * Depth-first walk that appends one semantic per leaf field to miningDataSemantics and returns
   * that same list. Each leaf's path is fieldPathPrefix plus its uuid, with every enclosing
   * relationship uuid followed by a slash, so field f under relationship r with prefix "" gets
   * "r/f". Analyst custom fields are appended after all record fields, and only by the outermost
   * call, because the recursive call passes null for both of them.
   */
  public static List<MiningDataSemantic> getSemantics(
      String fieldPathPrefix,
      List<MiningDataSemantic> miningDataSemantics,
      List<RecordsQueryResultSetField> querySetFields,
      BiFunction<String, RecordsQueryResultSetField, MiningDataSemantic> getSemanticBiFunction,
      List<AnalystCustomFieldDto> analystCustomFieldDtos,
      Function<AnalystCustomFieldDto, MiningDataSemantic> getAcfSemanticFunction
  ) {
    querySetFields.forEach(field -> {
      if (field.isRelationship()) {
        getSemantics(fieldPathPrefix + field.getUuid() + "/", miningDataSemantics, field.getRelatedRecordResultSetFields(),
            getSemanticBiFunction, null, null);
      } else {
        miningDataSemantics.add(getSemanticBiFunction.apply(fieldPathPrefix + field.getUuid(), field));
      }
    });

    // Null on recursive calls, so custom-field semantics are added once, at the top level;
    // getAcfSemanticFunction is used only when this list is non-null.
    if (analystCustomFieldDtos != null) {
      analystCustomFieldDtos.forEach(field -> miningDataSemantics.add(getAcfSemanticFunction.apply(field)));
    }

    return miningDataSemantics;
  }

  /**
   * Fields at or above the descriptive-length threshold are descriptive attributes whatever their
   * type. Otherwise the default semantic for the field type is used, and a type with no default
   * raises IllegalStateException. The semantic carries the field name, not its uuid path.
   */
  public static MiningDataSemantic deduceSemantic(RecordsQueryResultSetField recordsQueryResultSetField) {
    // Long text fields are treated as descriptive attributes
    if (recordsQueryResultSetField.getFieldLength() >= MiningConstants.DESCRIPTIVE_ATTR_FIELD_LENGTH_THRESHOLD) {
      return new MiningDataSemantic(recordsQueryResultSetField.getFieldName(), MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE);
    }

    final MiningDataSemanticType miningDataSemanticType = MiningDataUtils.getDefaultMiningDataSemanticForType(recordsQueryResultSetField.getFieldType());
    if (miningDataSemanticType == null) {
      throw new IllegalStateException("Invalid type provided");
    }
    return new MiningDataSemantic(recordsQueryResultSetField.getFieldName(), miningDataSemanticType);
  }

  /**
   * Collects the slash-joined uuid paths of every valid leaf field into querySelection, starting
   * from an empty prefix, and returns that same list.
   */
  public static List<String> getSelectedRecordFieldPaths(List<String> querySelection, List<RecordsQueryResultSetField> querySetFields) {
    return getSelectedRecordFieldPaths("", querySelection, querySetFields);
  }

  /**
   * An invalid relationship field is skipped along with its whole subtree. A leaf with uuid f
   * reached through relationships r1 then r2 is added as "r1/r2/f".
   */
  private static List<String> getSelectedRecordFieldPaths(String selectionPrefix, List<String> querySelection,
      List<RecordsQueryResultSetField> querySetFields) {
    querySetFields.forEach(field -> {
      if (!field.isInvalid()) {
        if (field.isRelationship()) {
          getSelectedRecordFieldPaths(selectionPrefix + field.getUuid() + "/", querySelection, field.getRelatedRecordResultSetFields());
        } else {
          querySelection.add(selectionPrefix + field.getUuid());
        }
      }
    });
    return querySelection;
  }

  /**
   * Returns null when there is no filter container or its list is null or empty, so callers must
   * accept a null result. applyAllFilters selects AND, or AND_ALL when a relationshipUuid is
   * given; otherwise the operator is OR. The children come from getQueryFiltersFromProviderFilters
   * with the same relationshipUuid.
   */
  public static LogicalExpression getLogicalExpressionFromProviderFilters(MiningProcessProviderFilters providerFilters,
      String relationshipUuid) {
    if (providerFilters == null) {
      return null;
    }
    List<MiningProcessProviderFilter> filters = providerFilters.miningProcessProviderFilters();
    if (filters == null || filters.isEmpty()) {
      return null;
    }
    LogicalExpression logicalExpression = new LogicalExpression();
    LogicalOperator operator;
    if (providerFilters.applyAllFilters()) {
      if (relationshipUuid != null) {
        operator = LogicalOperator.AND_ALL;
      } else {
        operator = LogicalOperator.AND;
      }
    } else {
      operator = LogicalOperator.OR;
    }
    logicalExpression.setOperator(operator);
    logicalExpression.setLogicalExpressionOrFilterOrSearch(getQueryFiltersFromProviderFilters(providerFilters, relationshipUuid));
    return logicalExpression;
  }

  /**
   * Converts each provider filter, in list order, into one Variant-wrapped child. The child is
   * either an OR expression for IS_NULL on a related field, or a single QueryFilter whose field
   * path is prefixed with relationshipUuid and a slash when one is given.
   */
  private static List<Object> getQueryFiltersFromProviderFilters(MiningProcessProviderFilters providerFilters, String relationshipUuid) {
    List<Object> queryFilters = new ArrayList<>();
    for (MiningProcessProviderFilter filter : providerFilters.miningProcessProviderFilters()) {
      MiningProcessFilterOperator operator = filter.operator();

      // IS_NULL on a related field is mapped to relatedField IS NULL OR relationshipField IS NULL
      if (operator == MiningProcessFilterOperator.IS_NULL &&
          !AdsRecordQueryUtils.getRelationshipPathFromQueryInfo(filter.fieldQueryInfo()).isEmpty()) {
        // A non-empty relationship path means the field lies across a relationship; IS_NULL on a
        // field of the record itself falls through to the plain filter below.
        LogicalExpression logicalExpressionForIsNullFilter = getLogicalExpressionForIsNullFilterOnRelatedField(relationshipUuid, filter);
        queryFilters.add(new Variant(logicalExpressionForIsNullFilter.toValue()));
        continue;
      }

      QueryFilter queryFilter = new QueryFilter();
      // RELATIVE, IN_THE_NEXT and IS_THIS are sent with the BETWEEN operator;
      // setValueOrValueExpression still reads the original operator from the provider filter to
      // build the matching two-bound range.
      if (BETWEEN_OPERATORS.contains(operator)) {
        queryFilter.setOperator(MiningProcessFilterOperator.BETWEEN.getOperator());
      } else {
        queryFilter.setOperator(operator.getOperator());
      }
      queryFilter.setField(relationshipUuid == null ? filter.fieldQueryInfo() : relationshipUuid + "/" + filter.fieldQueryInfo());
      setValueOrValueExpression(queryFilter, filter);
      queryFilters.add(new Variant(queryFilter.toValue()));
    }
    return queryFilters;
  }

  /**
   * Range operators get a valueExpression, a string evaluated at query time, so date bounds follow
   * the current date; every other operator passes the provider filter's value unchanged.
   */
  private static void setValueOrValueExpression(QueryFilter queryFilter, MiningProcessProviderFilter miningProcessProviderFilter) {
    MiningProcessFilterOperator operator = miningProcessProviderFilter.operator();
    if (MiningProcessFilterOperator.BETWEEN == operator) {
      queryFilter.setValueExpression(getBetweenValueExpression(miningProcessProviderFilter));
    } else if (MiningProcessFilterOperator.RELATIVE == operator) {
      queryFilter.setValueExpression(getRelativeValueExpression(miningProcessProviderFilter));
    } else if (MiningProcessFilterOperator.IN_THE_NEXT == operator) {
      queryFilter.setValueExpression(getInTheNextValueExpression(miningProcessProviderFilter));
    } else if (MiningProcessFilterOperator.IS_THIS == operator) {
      queryFilter.setValueExpression(getIsThisValueExpression(miningProcessProviderFilter));
    } else {
      queryFilter.setValue(miningProcessProviderFilter.value());
    }
  }

  /**
   * Builds a two-element expression list from value and secondaryValue, each converted to
   * expression syntax, as the BETWEEN lower and upper bounds.
   */
  private static String getBetweenValueExpression(MiningProcessProviderFilter miningProcessProviderFilter) {
    return "{" +
        ConvertToAppianExpression.of(miningProcessProviderFilter.value()) +
        ", " +
        ConvertToAppianExpression.of(miningProcessProviderFilter.secondaryValue()) +
        "}";
  }

  /**
   * Covers the N whole units just before the current one: secondaryValue holds the unit name and
   * value holds the count N. The lower bound is the start of the current unit minus N units, and
   * the upper bound is that start minus one second, both cast to the field type. For N = 2 and
   * unit "month", the range runs from the first day two months back to the last second of the
   * previous month.
   */
  private static String getRelativeValueExpression(MiningProcessProviderFilter miningProcessProviderFilter) {
    String timeUnit = miningProcessProviderFilter.secondaryValue().toString();
    long timeLength = miningProcessProviderFilter.value().longValue();
    // The start is taken before the unit is rewritten below, so quarters and weeks still begin at
    // the start of the current quarter or week, not the current month or day.
    String currentDatetime = getStartDateTime(timeUnit);

    // Quarters and weeks are expressed as months and days, so N = 2 weeks becomes 14 days
    // subtracted from the start of this week.
    if (Objects.equals(timeUnit, QUARTER) || Objects.equals(timeUnit, QUARTERS)) {
      timeUnit = MONTH;
      timeLength = timeLength * MONTHS_IN_QUARTER;
    } else if (Objects.equals(timeUnit, WEEK) || Objects.equals(timeUnit, WEEKS)) {
      timeUnit = DAY;
      timeLength = timeLength * DAYS_IN_WEEK;
    }

    String lowerBoundExpressionTemplate = "fn!cast('type!%s', a!subtractDateTime(startDateTime: %s, %s: %s))";
    // timeUnit + 's' forms the keyword argument name, so "month" becomes the months: parameter.
    String lowerBoundExpression = String.format(lowerBoundExpressionTemplate, miningProcessProviderFilter.fieldType(),
        currentDatetime, timeUnit + 's', timeLength);

    String upperBoundExpressionTemplate = "fn!cast('type!%s', a!subtractDateTime(startDateTime: %s, seconds: 1))";
    String upperBoundExpression = String.format(upperBoundExpressionTemplate, miningProcessProviderFilter.fieldType(),
        currentDatetime);

    return "{" + lowerBoundExpression + "," + upperBoundExpression + "}";
  }

  /**
   * Covers the next N whole units after the current one. The lower bound is the start of the
   * current unit plus one unit; the upper bound is that start plus N + 1 units, minus one second.
   * For N = 2 and unit "month" during March, that gives April 1 through the last second of May.
   */
  private static String getInTheNextValueExpression(MiningProcessProviderFilter miningProcessProviderFilter) {
    String timeUnit = miningProcessProviderFilter.secondaryValue().toString();
    long startTimeLength = 1;
    long endTimeLength = miningProcessProviderFilter.value().longValue() + 1;
    String startDateTime = getStartDateTime(timeUnit);

    // Both lengths are scaled, so for N = 1 quarter the range is start + 3 months to start + 6
    // months minus one second, the whole next quarter.
    if (Objects.equals(timeUnit, QUARTER) || Objects.equals(timeUnit, QUARTERS)) {
      timeUnit = MONTH;
      startTimeLength = startTimeLength * MONTHS_IN_QUARTER;
      endTimeLength = endTimeLength * MONTHS_IN_QUARTER;
    } else if (Objects.equals(timeUnit, WEEK) || Objects.equals(timeUnit, WEEKS)) {
      timeUnit = DAY;
      startTimeLength = startTimeLength * DAYS_IN_WEEK;
      endTimeLength = endTimeLength * DAYS_IN_WEEK;
    }

    String lowerBoundExpressionTemplate = "fn!cast('type!%s', a!addDateTime(startDateTime: %s, %s: %s))";
    String lowerBoundExpression = String.format(lowerBoundExpressionTemplate, miningProcessProviderFilter.fieldType(), startDateTime,
        timeUnit + 's', startTimeLength);

    String upperBoundExpressionTemplate = "fn!cast('type!%s', a!subtractDateTime(startDateTime: a!addDateTime(startDateTime: %s, %s: %s), seconds: 1))";
    String upperBoundExpression = String.format(upperBoundExpressionTemplate, miningProcessProviderFilter.fieldType(), startDateTime,
        timeUnit + 's', endTimeLength);

    return "{" + lowerBoundExpression + "," + upperBoundExpression + "}";
  }

  /**
   * For IS_THIS, value holds the unit name, and the range runs from the start to the end of the
   * current period for that unit, both bounds cast to the field type.
   */
  private static String getIsThisValueExpression(MiningProcessProviderFilter miningProcessProviderFilter) {
    String fieldType = miningProcessProviderFilter.fieldType();
    String timeUnit = miningProcessProviderFilter.value().toString();

    String expressionTemplate = "fn!cast('type!%s', %s)";

    String startDateTime = getStartDateTime(timeUnit);
    String lowerBoundExpression = String.format(expressionTemplate, fieldType, startDateTime);

    String endDateTime = getEndDateTime(timeUnit);
    String upperBoundExpression = String.format(expressionTemplate, fieldType, endDateTime);

    return "{" + lowerBoundExpression + ", " + upperBoundExpression + "}";
  }

  /**
   * Maps a singular or plural unit name to the expression for the start of the current period; any
   * other name leaves the initial value.
   */
  private static String getStartDateTime(String timeUnit) {
    String startDateTime = "";
    if (DAYS.equals(timeUnit) || DAY.equals(timeUnit)) {
      startDateTime = START_OF_TODAY;
    } else if (MONTHS.equals(timeUnit) || MONTH.equals(timeUnit)) {
      startDateTime = START_OF_THIS_MONTH;
    } else if (YEARS.equals(timeUnit) || YEAR.equals(timeUnit)) {
      startDateTime = START_OF_THIS_YEAR;
    } else if (QUARTERS.equals(timeUnit) || QUARTER.equals(timeUnit)) {
      startDateTime = getStartOfCurrentQuarter();
    } else if (WEEKS.equals(timeUnit) || WEEK.equals(timeUnit)) {
      startDateTime = START_OF_THIS_WEEK;
    }
    return startDateTime;
  }

  /**
   * Counterpart of getStartDateTime that gives the last moment of the current period for the same
   * unit names.
   */
  private static String getEndDateTime(String timeUnit) {
    String endDateTime = "";
    if (DAYS.equals(timeUnit) || DAY.equals(timeUnit)) {
      endDateTime = END_OF_TODAY;
    } else if (MONTHS.equals(timeUnit) || MONTH.equals(timeUnit)) {
      endDateTime = END_OF_THIS_MONTH;
    } else if (YEARS.equals(timeUnit) || YEAR.equals(timeUnit)) {
      endDateTime = END_OF_THIS_YEAR;
    } else if (QUARTERS.equals(timeUnit) || QUARTER.equals(timeUnit)) {
      endDateTime = getEndOfCurrentQuarter();
    } else if (WEEKS.equals(timeUnit) || WEEK.equals(timeUnit)) {
      endDateTime = END_OF_THIS_WEEK;
    }
    return endDateTime;
  }

  /**
   * Only the quarter is chosen here, from the current month in GMT at call time; the year is left
   * to fn!today() when the expression is evaluated. For month 5, the check 5 <= 3 fails and 5 <= 6
   * passes, giving April 1.
   */
  private static String getStartOfCurrentQuarter() {
    ZonedDateTime zonedDateTime = ZonedDateTime.now(ZoneId.of("GMT"));
    int month = zonedDateTime.getMonthValue();
    String startOfCurrentQuarter;
    if (month <= MONTHS_IN_QUARTER) {
      startOfCurrentQuarter = "fn!datetime(fn!year(fn!today()), 1, 1)";
    } else if (month <= 2 * MONTHS_IN_QUARTER) {
      startOfCurrentQuarter = "fn!datetime(fn!year(fn!today()), 4, 1)";
    } else if (month <= 3 * MONTHS_IN_QUARTER) {
      startOfCurrentQuarter = "fn!datetime(fn!year(fn!today()), 7, 1)";
    } else { // This should be for month between 10 and 12
      startOfCurrentQuarter = "fn!datetime(fn!year(fn!today()), 10, 1)";
    }
    return startOfCurrentQuarter;
  }

  /**
   * The end of the quarter is three months after its start minus one second; a start of April 1
   * gives June 30 at 23:59:59.
   */
  private static String getEndOfCurrentQuarter() {
    String endOfCurrentQuarterExpr = "a!subtractDateTime(startDateTime: a!addDateTime(startDateTime: %s, months: 3), seconds: 1)";
    return String.format(endOfCurrentQuarterExpr, getStartOfCurrentQuarter());
  }

  /**
   * The week ends seven days after its start, minus one second.
   */
  private static String getEndOfCurrentWeek() {
    String endOfCurrentWeekExpr = "a!subtractDateTime(startDateTime: a!addDateTime(startDateTime: %s, days: 7), seconds: 1)";
    return String.format(endOfCurrentWeekExpr, START_OF_THIS_WEEK);
  }

  /**
   * Builds an AND of NOT_NULL filters, one for each required semantic that finds a matching field,
   * plus optionalAdditionalQueryFilter when it is non-null. Analyst custom field paths are used as
   * given, through the identity function.
   */
  public static LogicalExpression getLogicalExpressionToFilterInvalidRows(
      Map<String, MiningUserSelectedField> fieldPathToSelectedFieldsMap,
      List<AnalystCustomFieldDto> analystCustomFields,
      QueryFilter optionalAdditionalQueryFilter,
      List<MiningDataSemanticType> requiredFieldSemantics,
      boolean isFilterCustomAttributeFtOn) {
    return getLogicalExpressionForNonNullFilter(
        LogicalOperator.AND,
        fieldPathToSelectedFieldsMap,
        analystCustomFields,
        optionalAdditionalQueryFilter,
        requiredFieldSemantics,
        isFilterCustomAttributeFtOn);
  }

  /**
   * Returns the same NOT_NULL children, without an additional filter and without wrapping them, so
   * the caller can combine them. Custom field paths go through getFullAnalystCustomFieldPath.
   */
  public static List<Object> getQueryFiltersForRelatedRecordExclusion(
      Map<String, MiningUserSelectedField> fieldPathToSelectedFieldsMap,
      List<AnalystCustomFieldDto> analystCustomFields,
      List<MiningDataSemanticType> requiredFieldSemantics,
      Function<String, String> getFullAnalystCustomFieldPath,
      boolean isFilterCustomAttributeFtOn) {
    return getQueryFiltersForNonNullFilter(
        fieldPathToSelectedFieldsMap,
        analystCustomFields,
        null,
        requiredFieldSemantics,
        getFullAnalystCustomFieldPath,
        isFilterCustomAttributeFtOn);
  }

  /**
   * Overload that maps analyst custom field paths to themselves.
   */
  private static LogicalExpression getLogicalExpressionForNonNullFilter(
      LogicalOperator logicalOperator,
      Map<String, MiningUserSelectedField> fieldPathToSelectedFieldsMap,
      List<AnalystCustomFieldDto> analystCustomFields,
      QueryFilter optionalAdditionalQueryFilter,
      List<MiningDataSemanticType> requiredFieldSemantics,
      boolean isFilterCustomAttributeFtOn) {
    return getLogicalExpressionForNonNullFilter(logicalOperator, fieldPathToSelectedFieldsMap, analystCustomFields,
        optionalAdditionalQueryFilter, requiredFieldSemantics, field -> field, isFilterCustomAttributeFtOn);
  }

  /**
   * Wraps the children from getQueryFiltersForNonNullFilter under logicalOperator; with no
   * required fields and no extra filter, the child list is empty.
   */
  private static LogicalExpression getLogicalExpressionForNonNullFilter(
      LogicalOperator logicalOperator,
      Map<String, MiningUserSelectedField> fieldPathToSelectedFieldsMap,
      List<AnalystCustomFieldDto> analystCustomFields,
      QueryFilter optionalAdditionalQueryFilter,
      List<MiningDataSemanticType> requiredFieldSemantics,
      Function<String, String> getFullAnalystCustomFieldPath,
      boolean isFilterCustomAttributeFtOn) {
    List<Object> variantCdts = getQueryFiltersForNonNullFilter(
        fieldPathToSelectedFieldsMap,
        analystCustomFields,
        optionalAdditionalQueryFilter,
        requiredFieldSemantics,
        getFullAnalystCustomFieldPath,
        isFilterCustomAttributeFtOn);
    LogicalExpression logicalExpression = new LogicalExpression();
    logicalExpression.setOperator(logicalOperator);
    logicalExpression.setLogicalExpressionOrFilterOrSearch(variantCdts);
    return logicalExpression;
  }

  /**
   * Builds an OR of the filter's operator on the related field and the same operator on its
   * relationship path, prefixed with RELATIONSHIP_QUERY_INFO_PREFIX. With relationshipUuid u and
   * relationship path segments p1 and p2, the second field is "&u/p1/p2"; without u it is
   * "&p1/p2".
   */
  static LogicalExpression getLogicalExpressionForIsNullFilterOnRelatedField(
      String relationshipUuid,
      MiningProcessProviderFilter filter) {
    LogicalExpression logicalExpression = new LogicalExpression();

    QueryFilter queryFilter = new QueryFilter();
    queryFilter.setOperator(filter.operator().getOperator());
    queryFilter.setField(relationshipUuid == null ? filter.fieldQueryInfo() : relationshipUuid + "/" + filter.fieldQueryInfo());

    QueryFilter relationshipQueryFilter = new QueryFilter();
    relationshipQueryFilter.setOperator(filter.operator().getOperator());

    String relationshipPath = String.join("/", AdsRecordQueryUtils.getRelationshipPathFromQueryInfo(filter.fieldQueryInfo()));
    relationshipQueryFilter.setField(
        relationshipUuid == null ? RELATIONSHIP_QUERY_INFO_PREFIX + relationshipPath :
            RELATIONSHIP_QUERY_INFO_PREFIX + relationshipUuid + "/" + relationshipPath);

    logicalExpression.setOperator(LogicalOperator.OR);
    logicalExpression.setLogicalExpressionOrFilterOrSearch(List.of(
        new Variant(queryFilter.toValue()),
        new Variant(relationshipQueryFilter.toValue())));

    return logicalExpression;
  }

  /**
   * Each required semantic is matched once: the first selected field carrying it, in map iteration
   * order, is taken and one occurrence of the semantic is removed, so a semantic listed twice can
   * match two fields. Only semantics still unmatched are looked up among analyst custom fields.
   * The result puts the optional filter first, then one NOT_NULL filter per chosen path in HashSet
   * order.
   */
  private static List<Object> getQueryFiltersForNonNullFilter(
      Map<String, MiningUserSelectedField> fieldPathToSelectedFieldsMap,
      List<AnalystCustomFieldDto> analystCustomFields,
      QueryFilter optionalAdditionalQueryFilter,
      List<MiningDataSemanticType> requiredFieldSemantics,
      Function<String, String> getFullAnalystCustomFieldPath,
      boolean isFilterCustomAttributeFtOn) {
    Set<String> requiredFields = new HashSet<>();
    // A copy, so removing matched semantics does not touch the caller's list.
    var remainingRequiredSemantics = new ArrayList<>(requiredFieldSemantics);

    // Determine the fields that have one of the required semantics.
    for (final var entry : fieldPathToSelectedFieldsMap.entrySet()) {
      // Reads the field's semantic override; a field whose override is not among the remaining
      // semantics adds nothing.
      MiningDataSemanticType semanticType = entry.getValue().getFieldSemanticTypeOverride();
      if (remainingRequiredSemantics.contains(semanticType)) {
        requiredFields.add(entry.getKey());
        remainingRequiredSemantics.remove(semanticType);
      }

      // Stops early once every required semantic has a field.
      if (remainingRequiredSemantics.isEmpty()) {
        break;
      }
    }
    if (!remainingRequiredSemantics.isEmpty()) {
      // Adds to and returns the same set, so the reassignment keeps the fields found above.
      requiredFields = getAnalystCustomFieldRequiredSemanticPaths(analystCustomFields, remainingRequiredSemantics,
          getFullAnalystCustomFieldPath, requiredFields, isFilterCustomAttributeFtOn);
    }

    List<Object> variantCdts = new ArrayList<>();
    // Add the optionalAdditionalQueryFilter filter to the logical expression if it is not null.
    if (optionalAdditionalQueryFilter != null) {
      variantCdts.add(new Variant(optionalAdditionalQueryFilter.toValue()));
    }

    for (String field : requiredFields) {
      QueryFilter queryFilter = buildNotNullQueryFilter(field);
      variantCdts.add(new Variant(queryFilter.toValue()));
    }

    return variantCdts;
  }

  /**
   * Fills the remaining semantics from analyst custom fields in list order. Each matched path is
   * added to requiredFields, and each matched semantic is removed from remainingRequiredSemantics,
   * a change the caller sees. The semantic string must name a MiningDataSemanticType constant,
   * because valueOf throws IllegalArgumentException otherwise.
   */
  private static Set<String> getAnalystCustomFieldRequiredSemanticPaths(List<AnalystCustomFieldDto> analystCustomFields,
      ArrayList<MiningDataSemanticType> remainingRequiredSemantics, Function<String, String> getFullAnalystCustomFieldPath,
      Set<String> requiredFields, boolean isFilterCustomAttributeFtOn) {
    if (analystCustomFields != null && !analystCustomFields.isEmpty()) {
      for (var analystCustomField : analystCustomFields) {
        if (analystCustomField.getSemantic() != null && remainingRequiredSemantics.contains(
            MiningDataSemanticType.valueOf(analystCustomField.getSemantic()))
        ) {
          if (isFilterCustomAttributeFtOn) {
            // If the filter custom attribute feature toggle is on, we can filter by the full path of the analyst custom field.
            requiredFields.add(getFullAnalystCustomFieldPath.apply(analystCustomField.getUuid()));
            remainingRequiredSemantics.remove(MiningDataSemanticType.valueOf(analystCustomField.getSemantic()));
          } else {
            // Otherwise, use the first referenced query info of the analyst custom field.
            List<String> referencedQueryInfos = MiningDataUtils.getReferencedQueryInfosForAnalystCustomField(analystCustomField,
                ExpressionEnvironmentBuilder.init().build());
            // A custom field that references no query info contributes no path, and its semantic
            // stays open for later custom fields.
            if (!referencedQueryInfos.isEmpty()) {
              requiredFields.add(
                  getFullAnalystCustomFieldPath.apply(referencedQueryInfos.get(0))
              );
              remainingRequiredSemantics.remove(MiningDataSemanticType.valueOf(analystCustomField.getSemantic()));
            }
          }
        }

        if (remainingRequiredSemantics.isEmpty()) {
          break;
        }
      }
    }
    return requiredFields;
  }

  /**
   * Builds a filter that keeps only rows where the given field path is non-null.
   */
  private static QueryFilter buildNotNullQueryFilter(String field) {
    QueryFilter queryFilter = new QueryFilter();
    queryFilter.setField(field);
    queryFilter.setOperator(FilterOperator.NOT_NULL.getSymbol());
    return queryFilter;
  }

  /**
   * Builds an AND_ALL of the given expressions, each wrapped as a Variant in list order. Null
   * entries are skipped, so an all-null list yields an expression with no children.
   */
  public static LogicalExpression buildCombinedLogicalExpression(List<LogicalExpression> logicalExpressions) {
    LogicalExpression finalLogicalExpression = new LogicalExpression();
    finalLogicalExpression.setOperator(LogicalOperator.AND_ALL);
    List<Object> logicalExpressionsList = new ArrayList<>();
    for (LogicalExpression expression : logicalExpressions) {
      if (expression != null) { // Skip null expressions.
        logicalExpressionsList.add(new Variant(expression.toValue()));
      }
    }
    finalLogicalExpression.setLogicalExpressionOrFilterOrSearch(logicalExpressionsList);
    return finalLogicalExpression;
  }

  /**
   * Requires exactly one one-to-many relationship from the case record type to the event record
   * type. None throws the missing-relationship error with both uuids; more than one throws the
   * too-many error with the count.
   */
  public static ReadOnlyRecordRelationship requireOneToManyCaseToEventRelationship(
      SupportsReadOnlyReplicatedRecordType casesRtd,
      SupportsReadOnlyReplicatedRecordType eventsRtd) {
    List<ReadOnlyRecordRelationship> relationships = getOneToManyCaseToEventRelationships(casesRtd, eventsRtd.getUuid());
    if (relationships.isEmpty()) {
      throw new ProcessSyncException(ErrorCode.MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP, casesRtd.getUuid(), eventsRtd.getUuid());
    }
    if (relationships.size() > 1) {
      throw new ProcessSyncException(ErrorCode.MINING_PROCESS_TOO_MANY_CASE_TO_EVENT_RELATIONSHIPS, relationships.size());
    }
    return relationships.get(0);
  }

  /**
   * Keeps the case type's relationships whose target uuid matches the event type and whose type is
   * ONE_TO_MANY; any other relationship is ignored.
   */
  private static List<ReadOnlyRecordRelationship> getOneToManyCaseToEventRelationships(
      SupportsReadOnlyReplicatedRecordType casesRtd,
      String eventRecordUuid) {
    return casesRtd.getRecordRelationshipCfgsReadOnly().stream()
        .filter(relationship -> relationship.getTargetRecordTypeUuid().equals(eventRecordUuid)
            && relationship.getRelationshipType() == RelationshipType.ONE_TO_MANY)
        .toList();
  }

  /**
   * Checks that the selected CASE_ID field is the field the case-to-event relationship joins on:
   * the source field when isForCase, the target field otherwise. With no selected list or no
   * CASE_ID field, nothing is checked and no relationship is required. Otherwise a missing or
   * ambiguous relationship throws before the comparison.
   */
  public static void validateCaseToEventRelationshipFields(boolean isForCase,
      List<MiningUserSelectedField> selectedRecordFields,
      SupportsReadOnlyReplicatedRecordType casesRtd,
      SupportsReadOnlyReplicatedRecordType eventRtd) {
    MiningUserSelectedField caseIdField = selectedRecordFields != null
        ? selectedRecordFields.stream()
        .filter(miningUserSelectedField -> MiningDataSemanticType.CASE_ID == miningUserSelectedField.getFieldSemanticTypeOverride())
        .findFirst()
        .orElse(null)
        : null;

    if (caseIdField != null) {
      ReadOnlyRecordRelationship caseToEventRelationship = requireOneToManyCaseToEventRelationship(casesRtd, eventRtd);
      String currentCaseIdFieldUuid = isForCase
          ? caseToEventRelationship.getSourceRecordTypeFieldUuid()
          : caseToEventRelationship.getTargetRecordTypeFieldUuid();
      String expectedCaseIdFieldUuid = caseIdField.getFieldPath();
      // Compares the selected field path directly with the relationship's field uuid, so the two
      // strings must be equal to pass.
      if (!expectedCaseIdFieldUuid.equals(currentCaseIdFieldUuid)) {
        throw new ProcessSyncException(isForCase
            ? ErrorCode.MINING_PROCESS_WRONG_CASE_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP
            : ErrorCode.MINING_PROCESS_WRONG_EVENT_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP,
            expectedCaseIdFieldUuid);
      }
    }
  }

  /**
   * Compile-time constants, inlined where used above, so placing them after the static string
   * fields does not affect initialisation order.
   */
  private static final int MONTHS_IN_QUARTER = 3;
  private static final int DAYS_IN_WEEK = 7;
  /**
   * Prefix placed before relationship paths in the IS_NULL filters built for related fields.
   */
  public static final String RELATIONSHIP_QUERY_INFO_PREFIX = "&";
}
