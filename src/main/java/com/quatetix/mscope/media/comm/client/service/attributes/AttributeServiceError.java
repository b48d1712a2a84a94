/*
 * Models the errors the attribute service reports for single attributes, and builds lists of them.
 * Each error has an attribute name and an ErrorType, and the type declares which extra info fields
 * belong to it. SimpleErrorImpl carries no extra info, while ExtErrorImpl keeps it in a map. Both
 * have private constructors, so only code inside this interface creates them, here
 * ErrorIterableBuilder, which keeps errors in call order and hands the list out once through
 * build.
 */
package com.quatetix.mscope.media.comm.client.service.attributes;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.NamedValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public interface AttributeServiceError {

    String getAttributeName();

    ErrorType getErrorType();

    boolean hasAdditionalFields();

    Iterable<String> getAdditionalInfoFields();

    String getAdditionalInfo(String infoField);

    /**
     * Shared base holding the name and type. Equality and hashing also cover the value of every
     * field the ErrorType declares, read through the subclass's getAdditionalInfo.
     */
    abstract class AbstractError implements AttributeServiceError {

        private final String attributeName;

        private final ErrorType errorType;

        private AbstractError(final String attributeName, final ErrorType errorType) {
            this.attributeName = attributeName;
            this.errorType = errorType;
        }

        @Override
        public String getAttributeName() {
            return attributeName;
        }

        @Override
        public ErrorType getErrorType() {
            return errorType;
        }

        @Override
        public Iterable<String> getAdditionalInfoFields() {
            // Reports the fields the type declares, not the names actually stored; SimpleErrorImpl
            // overrides this to report none.
            return errorType.getAdditionalInfoFields();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof lets a SimpleErrorImpl and an ExtErrorImpl with the same name and type
            // compare equal when their info values match under TextUtils.areEqual.
            if (!(o instanceof AbstractError)) return false;

            AbstractError that = (AbstractError) o;

            if (attributeName != null ? !attributeName.equals(that.attributeName) : that.attributeName != null)
                return false;
            if (errorType != that.errorType) return false;

            // Iterates the type's declared fields directly, not getAdditionalInfoFields, so
            // SimpleErrorImpl's empty override does not skip this comparison. Values stored under
            // undeclared names are ignored.
            for (String additionalInfoField : errorType.getAdditionalInfoFields()) {
                if (!TextUtils.areEqual(getAdditionalInfo(additionalInfoField), that.getAdditionalInfo(additionalInfoField))) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = attributeName != null ? attributeName.hashCode() : 0;
            result = 31 * result + (errorType != null ? errorType.hashCode() : 0);
            if (errorType != null) {
                for (String additionalInfoField : errorType.getAdditionalInfoFields()) {
                    final String value = getAdditionalInfo(additionalInfoField);
                    // Mixing in each declared field's name and value keeps the hash consistent
                    // with equals. A null value adds 0, and so does an empty string, since
                    // "".hashCode() is 0.
                    result = 31 * result + additionalInfoField.hashCode();
                    result = 31 * result + (value != null ? value.hashCode() : 0);
                }
            }
            return result;
        }
    }

    class SimpleErrorImpl extends AbstractError {

        private SimpleErrorImpl(final String attributeName, final ErrorType errorType) {
            super(attributeName, errorType);
        }

        @Override
        public boolean hasAdditionalFields() {
            return false;
        }

        @Override
        public Iterable<String> getAdditionalInfoFields() {
            return Collections.emptyList();
        }

        @Override
        public String getAdditionalInfo(String infoField) {
            // Returns an empty string for every field, even for a type such as OTHER_ERROR that
            // declares one.
            return "";
        }
    }

    class ExtErrorImpl extends AbstractError {

        /**
         * Info values keyed by field name; adding a name again overwrites the earlier value.
         */
        private final Map<String, String> additionalInfos = new HashMap<String, String>();

        private ExtErrorImpl(final String attributeName, final ErrorType errorType) {
            super(attributeName, errorType);
        }

        void addAdditionalInfo(final String name, final String value) {
            additionalInfos.put(name, value);
        }

        @Override
        public boolean hasAdditionalFields() {
            // Returns true only when the type declares fields and at least one declared field has
            // a non-empty value; values under undeclared names never count. For example,
            // MISSING_VALUE_ERROR added with a detail is an ExtErrorImpl, yet it reports false
            // because that type declares no fields.
            if (!getErrorType().hasAdditionalFields()) {
                return false;
            }

            for (String infoField : getAdditionalInfoFields()) {
                if (!TextUtils.isEmpty(getAdditionalInfo(infoField))) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public String getAdditionalInfo(String infoField) {
            return additionalInfos.get(infoField);
        }
    }

    /**
     * The first three types declare no extra info fields; STRING_TOO_LONG_ERROR declares
     * maxLength, and OTHER_ERROR declares description.
     */
    enum ErrorType {
        NO_SUCH_ATTRIBUTE_ERROR, NUMBER_FORMAT_ERROR, MISSING_VALUE_ERROR,
        STRING_TOO_LONG_ERROR("maxLength"),
        OTHER_ERROR("description");

        private final List<String> additionalInfoFields;

        ErrorType() {
            additionalInfoFields = Collections.emptyList();
        }

        ErrorType(final String... additionalInfoFields) {
            // Arrays.asList gives a fixed-size list in argument order, so the declared fields
            // cannot be added to or removed.
            this.additionalInfoFields = Arrays.asList(additionalInfoFields);
        }

        public boolean hasAdditionalFields() {
            return !additionalInfoFields.isEmpty();
        }

        public Iterable<String> getAdditionalInfoFields() {
            return additionalInfoFields;
        }
    }

    class ErrorIterableBuilder {

        /**
         * Errors in the order they were added; build returns this same list object.
         */
        private final List<AttributeServiceError> errors = new LinkedList<AttributeServiceError>();
        private boolean built = false;

        public ErrorIterableBuilder addNoSuchAttributeError(final String attributeName) {
            errors.add(new SimpleErrorImpl(attributeName, ErrorType.NO_SUCH_ATTRIBUTE_ERROR));
            return this;
        }

        public ErrorIterableBuilder addMissingValueError(final String attributeName) {
            errors.add(new SimpleErrorImpl(attributeName, ErrorType.MISSING_VALUE_ERROR));
            return this;
        }

        public ErrorIterableBuilder addNumberFormatError(final String attributeName) {
            errors.add(new SimpleErrorImpl(attributeName, ErrorType.NUMBER_FORMAT_ERROR));
            return this;
        }

        public ErrorIterableBuilder addStringTooLongError(final String attributeName, final int maxLength) {
            final ExtErrorImpl error = new ExtErrorImpl(attributeName, ErrorType.STRING_TOO_LONG_ERROR);
            // Stores maxLength as decimal text under the type's first declared field, so 255
            // becomes "255" under maxLength.
            error.addAdditionalInfo(CollectionUtils.first(ErrorType.STRING_TOO_LONG_ERROR.getAdditionalInfoFields()),
                    Integer.toString(maxLength));
            errors.add(error);
            return this;
        }

        public ErrorIterableBuilder addGeneralError(final String attributeName, final String description) {
            final ExtErrorImpl error = new ExtErrorImpl(attributeName, ErrorType.OTHER_ERROR);
            error.addAdditionalInfo(CollectionUtils.first(ErrorType.OTHER_ERROR.getAdditionalInfoFields()), description);
            errors.add(error);
            return this;
        }

        public ErrorIterableBuilder addError(final String attributeName,
                                             final ErrorType errorType,
                                             final NamedValue... errorDetails) {
            // With no details the error becomes a SimpleErrorImpl, whose info reads as an empty
            // string. With details, each name/value pair is stored as given, even under names the
            // type does not declare.
            if (errorDetails.length > 0) {
                final ExtErrorImpl error = new ExtErrorImpl(attributeName, errorType);
                for (NamedValue detail : errorDetails) {
                    error.addAdditionalInfo(detail.getName(), detail.getValue());
                }
                errors.add(error);
            } else {
                errors.add(new SimpleErrorImpl(attributeName, errorType));
            }
            return this;
        }

        public ErrorIterableBuilder addError(final String attributeName,
                                             final ErrorType errorType,
                                             final Iterable<NamedValue> errorDetails) {
            // Makes the same choice as the varargs overload, with CollectionUtils.isNotEmpty
            // deciding between the two classes.
            if (CollectionUtils.isNotEmpty(errorDetails)) {
                final ExtErrorImpl error = new ExtErrorImpl(attributeName, errorType);
                for (NamedValue detail : errorDetails) {
                    error.addAdditionalInfo(detail.getName(), detail.getValue());
                }
                errors.add(error);
            } else {
                errors.add(new SimpleErrorImpl(attributeName, errorType));
            }
            return this;
        }

        public Iterable<AttributeServiceError> build() {
            // A second call throws IllegalStateException, so one builder yields one list.
            if (built) {
                throw new IllegalStateException();
            }
            built = true;
            return errors;
        }
    }
}
