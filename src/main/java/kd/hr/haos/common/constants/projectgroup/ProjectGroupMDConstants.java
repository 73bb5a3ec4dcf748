package kd.hr.haos.common.constants.projectgroup;

/**
 * 项目团队主数据常量
 */
public interface ProjectGroupMDConstants {

    /**
     * 项目团队
     */
    String HAOS_PROJECTTEAM = "haos_projectteam";

    /**
     * 项目团队成员
     */
    String HAOS_PROJTEAMMEMBER = "haos_projteammember";

    /**
     * 项目团队协作关系
     */
    String HAOS_PROJTEAMCOOP = "haos_projteamcoop";
}
