// Stand-in for the host platform's validator base: the host hands it the records, entity, operation and option.
package kd.bos.entity.validate;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    protected String entityKey;
    private String operateKey;
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    /** Called by the host before validate(). */
    public void initialize(String entityKey, String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.addMessage(dataEntity, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.addMessage(dataEntity, "[fatal] " + message);
    }

    /** The records with an error so far, as a live view. */
    public Set<ExtendedDataEntity> getFalseDataEntities() {
        return Collections.unmodifiableSet(validateResult.getMessages().keySet());
    }
}
