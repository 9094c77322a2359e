package com.talsatra.common.utils;

import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.Field;
import com.talsatra.common.model.LightAssetField;
import com.talsatra.common.model.LightCheckField;
import com.talsatra.common.model.LightField;
import com.talsatra.common.model.LightListField;
import com.talsatra.common.model.LightTextField;
import com.talsatra.common.model.LightUrgentCheckField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers about tickets and the custom fields of tickets and knowledge items: the organization
 * defines the fields (Field), a holder keeps only their values (LightField).
 */
public class TicketUtils {

    /**
     * The values of the fields, as stored: a light field per field, of the field's type.
     */
    @SuppressWarnings("unchecked")
    public static List<LightField> convertBaseToLightFields(List<? extends BaseField> fields) {
        List<LightField> lightFields = new ArrayList<>();
        if (fields == null) {
            return lightFields;
        }
        for (BaseField field : fields) {
            if (field == null) {
                continue;
            }
            if (field instanceof LightField) {
                lightFields.add((LightField) field);
                continue;
            }
            LightField lightField;
            switch (field.getType() == null ? "" : field.getType()) {
                case "URGENT":
                    lightField = new LightUrgentCheckField();
                    break;
                case "BOOLEAN":
                    lightField = new LightCheckField();
                    break;
                case "TEXT":
                    lightField = new LightTextField();
                    break;
                case "LIST":
                    lightField = new LightListField();
                    break;
                case "ASSET":
                    lightField = new LightAssetField();
                    break;
                default:
                    continue;
            }
            lightField.setId(field.getId());
            lightField.setType(field.getType());
            lightField.setValue(field.getValue());
            lightFields.add(lightField);
        }
        return lightFields;
    }

    /**
     * The organization's field definitions for the holder (knowledge fields for a knowledge item,
     * ticket fields for a ticket), each with the holder's value; without definitions, only the
     * fields the holder has values for.
     */
    public static List<Field> getCustomFields(CustomFieldsHolder holder, boolean withDefinitions) {
        OrganizationConfigurationResponse configuration = PersistenceManager.getInstance().getOrganizationConfiguration();
        List<BaseField> definitions = configuration == null ? null
                : holder instanceof Ticket ? configuration.getCustomFields() : configuration.getCustomFieldsKnowledge();
        List<Field> fields = new ArrayList<>();
        if (definitions == null) {
            return fields;
        }
        for (BaseField definition : definitions) {
            if (!(definition instanceof Field)) {
                continue;
            }
            BaseField value = findById(holder == null ? null : holder.getFields(), definition.getId());
            if (value == null && !withDefinitions) {
                continue;
            }
            Field field = copyOf((Field) definition);
            field.setValue(value == null ? null : value.getValue());
            fields.add(field);
        }
        Collections.sort(fields, new Field.OrderIndexComparator());
        return fields;
    }

    /**
     * The holder's fields when it holds any; otherwise none.
     */
    public static List<Field> getCustomFields(Object item, boolean withDefinitions) {
        return item instanceof CustomFieldsHolder ? getCustomFields((CustomFieldsHolder) item, withDefinitions) : new ArrayList<>();
    }

    /**
     * The definitions, each with the value the shown fields give it.
     */
    public static List<Field> getCustomFields(List<BaseField> definitions, List<Field> shownFields) {
        List<Field> fields = new ArrayList<>();
        if (definitions == null) {
            return fields;
        }
        for (BaseField definition : definitions) {
            if (definition instanceof Field) {
                Field field = copyOf((Field) definition);
                BaseField shown = findById(shownFields, definition.getId());
                field.setValue(shown == null ? null : shown.getValue());
                fields.add(field);
            }
        }
        Collections.sort(fields, new Field.OrderIndexComparator());
        return fields;
    }

    /**
     * The edited fields that hold a value, as the values to keep.
     */
    public static List<LightField> mergeUpdatedFields(List<? extends BaseField> updatedFields, boolean keepEmptyValues) {
        List<BaseField> kept = new ArrayList<>();
        if (updatedFields != null) {
            for (BaseField field : updatedFields) {
                if (keepEmptyValues || field.getValue() != null) {
                    kept.add(field);
                }
            }
        }
        return convertBaseToLightFields(kept);
    }

    /**
     * False when a mandatory field ("NONE" means optional) has no value.
     */
    public static boolean isAllMandatoryFieldsAreFilledInNewTicket(List<Field> fields) {
        if (fields == null) {
            return true;
        }
        for (Field field : fields) {
            if (!"NONE".equals(field.getMandatory()) && isEmptyValue(field.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isEmptyValue(Object value) {
        return value == null || (value instanceof String && ((String) value).isEmpty())
                || (value instanceof List && ((List<?>) value).isEmpty());
    }

    private static BaseField findById(List<? extends BaseField> fields, long id) {
        if (fields != null) {
            for (BaseField field : fields) {
                if (field != null && field.getId() == id) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * A copy of the definition (through its JSON), so setting its value leaves the definition.
     */
    private static Field copyOf(Field definition) {
        BaseField copy = ParseUtils.getParser().fromJson(ParseUtils.getParser().toJson(definition, BaseField.class), BaseField.class);
        return copy instanceof Field ? (Field) copy : definition;
    }

    /**
     * The logged-in user among the ticket's participants, or null.
     */
    public static Ticket.Participant getLoggedInUserAsParticipant(Ticket ticket) {
        if (ticket == null || ticket.getParticipateList() == null) {
            return null;
        }
        for (Ticket.Participant participant : ticket.getParticipateList()) {
            if (participant != null && FBStateManager.getInstance().isLoggedInUser(participant.getId())) {
                return participant;
            }
        }
        return null;
    }

    public static boolean isLoggedInUserSupporteeInTicket(Ticket ticket) {
        Ticket.Participant participant = getLoggedInUserAsParticipant(ticket);
        return participant != null && participant.getRole() == GetUserDataResponse.UserTypes.SUPPORTEE;
    }

    /**
     * The ticket's id, or 0 without a ticket.
     */
    public static int getTicketId(Ticket ticket) {
        return ticket == null ? 0 : ticket.getTicketId();
    }

    /**
     * "#" and the ticket's id.
     */
    public static String getTicketIdAsTitle(int ticketId) {
        return "#" + ticketId;
    }
}
