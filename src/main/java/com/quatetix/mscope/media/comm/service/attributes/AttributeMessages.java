package com.quatetix.mscope.media.comm.service.attributes;

import viewer.display.Pair;

import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributeServiceError;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributeServiceError.ErrorIterableBuilder;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesConstants;
import com.quatetix.mscope.media.comm.service.GeneralProtos.NameValuePairMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.AttributeListMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.AttributeMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.AttributePermissionsMsg;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.AttributePermissionsMsg.AttributePermissionType;
import com.quatetix.mscope.media.comm.service.attributes.AttributesProtos.OpResponseMsg;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains static methods for parsing and encoding attribute messages.
 */
public class AttributeMessages {

    /**
     * Parses the given byte data and returns the list of {@link
     * AttributesConstants.Permission}s included in the message data.
     *
     * @param data the message data
     *
     * @return the list of permissions
     *
     * @throws IOException if an error occurs reading the given data
     */
    public static Iterable<AttributesConstants.Permission> parsePermissions(byte[] data)
        throws IOException
    {
        try {
            AttributePermissionsMsg msg = AttributePermissionsMsg.parseFrom(data);

            // The capacity matches the message's entry count, but the returned list can be shorter
            // because unrecognised permission types are dropped.
            List<AttributesConstants.Permission> permissions =
                new ArrayList<>(msg.getPermissionsCount());

            for (AttributePermissionType type : msg.getPermissionsList()) {
                switch (type) {
                case READ:
                    permissions.add(AttributesConstants.Permission.READ);
                    break;
                case UPDATE:
                    permissions.add(AttributesConstants.Permission.UPDATE);
                    break;
                // Permission types other than READ and UPDATE are skipped without error, so an
                // unknown type never fails the parse.
                default:
                    break;
                }
            }

            return permissions;
        } catch (InvalidProtocolBufferException ex) {
            throw new IOException("Could not parse permissions");
        }
    }

    /**
     * Parses the given byte data and returns the list of {@link
     * Pair}s in the message which associate {@link NamedValue
     * NamedValues} with a boolean flag.
     *
     * @param data the message data
     *
     * @return the list of {@code Pairs}
     */
    public static Iterable<Pair<NamedValue,Boolean>> parseAttributes(byte[] data)
        throws IOException
    {
        try {
            AttributeListMsg msg = AttributeListMsg.parseFrom(data);

            List<Pair<NamedValue,Boolean>> attributes =
                new ArrayList<>(msg.getAttributesCount());

            for (AttributeMsg protoAttribute : msg.getAttributesList()) {
                // Unset name or value fields arrive as the protobuf defaults, not null.
                NamedValue attribute =
                    new ImmutableNameValuePair(protoAttribute.getName(),
                                               protoAttribute.getValue());

                // The boolean flag travels beside the attribute and is not part of the NamedValue,
                // so encodeAttribute cannot write it back.
                attributes.add(new Pair<>(attribute,
                                                    protoAttribute.getFlag()));
            }

            return attributes;

        } catch (InvalidProtocolBufferException ex) {
            throw new IOException("Could not parse attributes");
        }
    }

    /**
     * Encodes a {@link NamedValue} into a byte array.
     *
     * @param attribute the attribute to convert
     *
     * @return the byte data
     */
    public static byte[] encodeAttribute(NamedValue attribute) {
        AttributeMsg.Builder attributeMsgBuilder = AttributeMsg.newBuilder();

        // Generated protobuf setters reject null, so an attribute with a null name or value throws
        // NullPointerException here.
        attributeMsgBuilder.setName(attribute.getName())
            .setValue(attribute.getValue());


        return attributeMsgBuilder.build().toByteArray();
    }

    /**
     * Parses the byte data and returns a boolean indicating
     * if the operation was a success or not. {@link
     * AttributeServiceError}s are returned containing information
     * about the type of error if the operation failed.
     *
     * @param data the message data
     *
     * @return a pair of {@code true} if the operation was a success,
     * {@code false} otherwise, and the errors
     */
    public static Pair<Boolean,Iterable<AttributeServiceError>> parseOpResponse(byte[] data)
        throws IOException
    {
        // No catch is needed: InvalidProtocolBufferException is an IOException, so a parse failure
        // reaches the caller unchanged.
        OpResponseMsg response = OpResponseMsg.parseFrom(data);

        if (response.getSuccess()) {
            // On success any errors present in the message are ignored and an empty list is
            // returned.
            return new Pair<>(true, Collections.emptyList());
        } else {
            ErrorIterableBuilder builder =
                new ErrorIterableBuilder();

            for (OpResponseMsg.ValidationError protoError : response.getErrorsList()) {
                // Errors without parameters use the two-argument addError rather than passing an
                // empty list.
                if (protoError.getParametersCount() > 0) {
                    List<NamedValue> values = new LinkedList<>();

                    for (NameValuePairMsg msg : protoError.getParametersList()) {
                        values.add(new ImmutableNameValuePair(msg.getName(), msg.getValue()));
                    }

                    builder.addError(protoError.getAttributeName(), toErrorType(protoError.getType()), values);
                } else {
                    builder.addError(protoError.getAttributeName(), toErrorType(protoError.getType()));
                }
            }

            return new Pair<>(false, builder.build());
        }
    }

    /**
     * Maps wire error types onto client error types. Any type without its own case, including ones
     * added to the message later, becomes OTHER_ERROR.
     */
    private static AttributeServiceError.ErrorType toErrorType(OpResponseMsg.ValidationError.Type type) {
        switch (type) {
        case NO_SUCH_ATTRIBUTE:
            return AttributeServiceError.ErrorType.NO_SUCH_ATTRIBUTE_ERROR;
        case NUMBER_FORMAT:
            return AttributeServiceError.ErrorType.NUMBER_FORMAT_ERROR;
        case STRING_TOO_LONG:
            return AttributeServiceError.ErrorType.STRING_TOO_LONG_ERROR;
        case MISSING_VALUE:
            return AttributeServiceError.ErrorType.MISSING_VALUE_ERROR;
        default:
            return AttributeServiceError.ErrorType.OTHER_ERROR;
        }
    }
}
