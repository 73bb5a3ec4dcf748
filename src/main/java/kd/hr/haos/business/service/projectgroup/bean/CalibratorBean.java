/*
 * Immutable holder for the message of one failed rule, returned in lists by the project team
 * validator.
 */
package kd.hr.haos.business.service.projectgroup.bean;

/**
 * 校验结果：一条未通过的规则
 */
public class CalibratorBean {

    private final String message;

    public CalibratorBean(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
