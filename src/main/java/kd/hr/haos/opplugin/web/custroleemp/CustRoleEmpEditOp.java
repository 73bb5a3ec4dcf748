/*
 * Edits person-in-role records and then keeps the history table "haos_cusempposorgrel" and the
 * outside-person pool in step. CustRoleEmpRelValid and CustRoleEmpPermValid run first. After the
 * transaction, records are split into employees and outside persons, and their current history
 * rows are queried in "index" order. The query is narrowed to one structure project when an org
 * team is found. buildHisData then pairs history rows with detail rows by position, and
 * editHisData builds the replacement rows. Surplus history rows are discarded before the edited
 * and new rows are saved, and outside-person records finally push their edited fields back to
 * "haos_outperson".
 */
package kd.hr.haos.opplugin.web.custroleemp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.CommonRepository;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.business.domain.repository.custroleemp.CustRoleEmpRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * hr-haos-opplugin
 * 任职经历界面编辑操作
 */
public class CustRoleEmpEditOp extends HRDataBaseOp {

    private static Log LOGGER = LogFactory.getLog(CustRoleEmpEditOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new CustRoleEmpRelValid());
        evt.addValidator(new CustRoleEmpPermValid());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only delegates to the base class; nothing extra happens at transaction start.
        super.beginOperationTransaction(e);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // 同步到历史表
        Set<Long> employIds = new HashSet<>(dataEntities.length);
        Set<Long> outPerIds = new HashSet<>(dataEntities.length);
        List<DynamicObject> hisNeedEditDys = new ArrayList<>();
        List<DynamicObject> hisNeedDiscardDys = new ArrayList<>();
        // Used only to create empty history objects, both for copies of existing rows and for
        // brand-new rows.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_cusempposorgrel");
        // Zero means "not found yet": the first record whose first detail row has a nonzero org
        // team sets it, and later records never change it, so one org team decides the project
        // filter for the whole batch.
        long orgTeamId = 0;
        for (DynamicObject dy : dataEntities) {
            // A true datasource means an organization employee keyed by depemp.employee.id; false
            // means an outside person keyed by outperson.id.
            if (dy.getBoolean("datasource")){
                employIds.add(dy.getLong("depemp.employee.id"));
            }else {
                outPerIds.add(dy.getLong("outperson.id"));
            }
            if(orgTeamId == 0){
                DynamicObjectCollection collection = dy.getDynamicObjectCollection("entryentity");
                if(!CollectionUtils.isEmpty(collection)){
                    if(collection.get(0).getLong("enorgteam.id") != 0L){
                        orgTeamId = collection.get(0).getLong("enorgteam.id");
                    }
                }

            }
        }
        QFilter empFilter = new QFilter("depemp.employee.id", "in", employIds)
                .and(QFilterHelper.createValidHisCurrentDataFilter());

        QFilter outPerFilter = new QFilter("outperson.id", "in", outPerIds)
                .and(QFilterHelper.createValidHisCurrentDataFilter());
        //任职人员当前明细的组织存在时，按该组织所属结构方案过滤历史数据
        if(orgTeamId != 0){
            // Looks up which structure project the chosen org team currently belongs to.
            DynamicObject[] orgTeams = CommonRepository.queryDynamicObjects("haos_customotstruct","structproject.id",
                    new QFilter[]{
                            new QFilter("orgteam", "=", orgTeamId)
                                    .and(QFilterHelper.createValidHisCurrentDataFilter())});
            if(orgTeams != null && orgTeams.length>0){
                // Only the first matching structure row is used; the same project filter on
                // "orgteam.id" is added to both the employee and the outside-person queries.
                QFilter structProjectF = CustRoleEmpRepository
                        .getInstance().getFilterByStructProject(orgTeams[0].getLong("structproject.id"),"orgteam.id");
                empFilter.and(structProjectF);
                outPerFilter.and(structProjectF);
            }
        }


            // Sorting by "index" matters: buildHisData pairs history row i with detail row i, so
            // the two lists must share one order.
            DynamicObject[] empDys = CommonRepository.queryDynamicObjects(
                "haos_cusempposorgrel", "",
                "index",
                new QFilter[]{ empFilter });
            DynamicObject[] outPerDys = CommonRepository.queryDynamicObjects(
                    "haos_cusempposorgrel", "",
                    "index",
                    new QFilter[]{ outPerFilter });
        if (empDys != null && empDys.length > 0) {
            // Both calls add to the same edit and discard lists, so one save and one discard cover
            // employees and outside persons together.
            buildHisData(dataEntities, hisNeedEditDys, hisNeedDiscardDys, helper, empDys,"depemp.employee.id");
        }
        if (outPerDys != null && outPerDys.length > 0) {
            buildHisData(dataEntities, hisNeedEditDys, hisNeedDiscardDys, helper, outPerDys,"outperson.id");
        }


        // 删除废弃的历史数据
        if (!CollectionUtils.isEmpty(hisNeedDiscardDys)) {
            CustRoleEmpRepository.getInstance().discardBoData(
                    hisNeedDiscardDys.toArray(new DynamicObject[0]),
                    "haos_cusempposorgrel");
        }
        // save or add
        if (!CollectionUtils.isEmpty(hisNeedEditDys)) {
            CustRoleEmpRepository.getInstance().saveOrEditHisData(
                    hisNeedEditDys.toArray(new DynamicObject[0]),
                    "haos_cusempposorgrel");
        }

        //非组织人员界面编辑后，同步更新人员池信息
        for (DynamicObject dy : dataEntities) {
            // Employees are not kept in the outside-person pool, so only outside persons are
            // synced back.
            if (dy.getBoolean("datasource")) {
                continue;
            }
            QFilter filter = new QFilter("id", "=", dy.getLong("outperson.id"));
            DynamicObject outNewPer = CommonRepository.queryDynamicObject("haos_outperson",
                    "", new QFilter[]{filter});
            // Field names differ between the two entities: outpernumber maps to number and perdesc
            // to description, while name, gender and phone copy directly.
            outNewPer.set("number",dy.get("outpernumber"));
            outNewPer.set("name",dy.get("name"));
            outNewPer.set("gender",dy.get("gender"));
            outNewPer.set("phone",dy.get("phone"));
            outNewPer.set("description",dy.get("perdesc"));
            CommonRepository.saveDynamicObject("haos_outperson", outNewPer);
        }


    }

    /**
     * Groups the history rows by the person id at the path key, keeping query order within each
     * group. It then matches every record's detail rows to that person's history rows by position.
     * Example: 4 detail rows against 5 history rows edits rows 0–3 and discards row 4. 5 detail
     * rows against 4 history rows edits rows 0–3 and builds a new history row from detail row 4.
     */
    private void buildHisData(DynamicObject[] dataEntities, List<DynamicObject> hisNeedEditDys, List<DynamicObject> hisNeedDiscardDys, HRBaseServiceHelper helper, DynamicObject[] empDys,String key) {
        Map<Long, List<DynamicObject>> empIdAndEmpDy = Arrays.stream(empDys)
                .collect(Collectors.groupingBy(
                        emp -> emp.getLong(key)));
        for (DynamicObject dy : dataEntities) {
            // The same path is read from the edited record and from the history rows, so the map
            // lookup compares like with like.
            Long empId = dy.getLong(key);
            // Persons with no current history rows are skipped, so no history is created for them
            // here.
            if (empIdAndEmpDy.get(empId) == null) {
                continue;
            }
            DynamicObjectCollection collection = dy.getDynamicObjectCollection("entryentity");
            // An empty detail collection leaves that person's history untouched: nothing is edited
            // and nothing is discarded.
            if (!CollectionUtils.isEmpty(collection)) {
                List<DynamicObject> empList = empIdAndEmpDy.get(empId);
                int collSize = collection.size();
                int empSize = empList.size();
                if (empSize > collSize) {
                    //当前数据部分对应的历史数据进行修改
                    for (int i = 0; i < collSize; i++) {
                        editHisData(hisNeedEditDys, helper, collection, empList, i, dy);
                    }
                    // 前明细4条，历史数据5条，删除不对应的历史数据
                    for (int i = collSize; i < empSize; i++) {
                        hisNeedDiscardDys.add(empList.get(i));
                    }
                } else if (empSize == collSize) {
                    // 当前明细5条，历史数据5条，索引一致一条一条同步数据
                    for (int i = 0; i < collSize; i++) {
                        editHisData(hisNeedEditDys, helper, collection, empList, i, dy);
                    }
                } else if (empSize < collSize) {
                    // 当前明细5条，历史数据4条，增加缺少的历史数据
                    for (int i = 0; i < empSize; i++) {
                        editHisData(hisNeedEditDys, helper, collection, empList, i, dy);
                    }
                    //历史数据部分需要新增
                    for (int i = empSize; i < collSize; i++) {
                        // A new row takes the person fields from the edited record via
                        // setCustRelDy, then the fields of detail row i via setCollDy.
                        DynamicObject newDy = helper.generateEmptyDynamicObject();
                        CustRoleEmpRepository.getInstance().setCustRelDy(dy, newDy);
                        DynamicObject collDy = collection.get(i);
                        newDy = CustRoleEmpRepository.getInstance()
                                .setCollDy(newDy, collDy);
                        hisNeedEditDys.add(newDy);
                    }
                }
            }
        }
    }

    /**
     * Copies history row i into a fresh object, overlays the name fields of the edited record
     * through setCustRelDyName, then the fields of detail row i through setCollDy, and queues the
     * result for saving.
     */
    private void editHisData(List<DynamicObject> hisNeedEditDys, HRBaseServiceHelper helper, DynamicObjectCollection collection, List<DynamicObject> empList, int i, DynamicObject sourceDy) {
        DynamicObject empTmpDy = empList.get(i);
        DynamicObject collDy = collection.get(i);
        DynamicObject newDy = helper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(empTmpDy, newDy);
        newDy = CustRoleEmpRepository.getInstance().setCustRelDyName(sourceDy, newDy);
        newDy = CustRoleEmpRepository.getInstance().setCollDy(newDy, collDy);
        hisNeedEditDys.add(newDy);
    }

}
