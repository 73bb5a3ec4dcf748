// Part of the host stand-in: plays the host's part for one operation read from a JSON file.
package standin;

import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public final class Runner {
    /** What one run leaves: each record's errors, the operation's error, and what ran. */
    public static final class Result {
        public final List<List<String>> errors = new ArrayList<>();
        public String operationError;
        public boolean transactionRan;
        public final OperateOption option = new OperateOption();
        public DynamicObject[] records;
    }

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        JsonObject input = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject();
        Result result = run(input);
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("errors", result.errors);
        output.put("operationError", result.operationError);
        output.put("transactionRan", result.transactionRan);
        output.put("option", result.option.getVariables());
        output.put("records", Arrays.asList(result.records));
        output.put("store", Store.tables());
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        out.println(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create()
                .toJson(Json.toJson(output)));
    }

    public static Result run(JsonObject input) throws ReflectiveOperationException {
        Store.clear();
        RequestContext.get().setCurrUserId(input.has("user") ? input.get("user").getAsLong() : 0L);
        if (input.has("db")) {
            input.getAsJsonObject("db").entrySet().forEach(table -> table.getValue().getAsJsonArray().forEach(
                    row -> Store.save(table.getKey(), Json.toDynamicObject(table.getKey(), row.getAsJsonObject()))));
        }
        List<String> statements = new ArrayList<>();
        if (input.has("sql")) {
            input.getAsJsonArray("sql").forEach(sql -> statements.add(sql.getAsString()));
        }
        Database.reset(statements);

        Result result = new Result();
        String entity = input.get("entity").getAsString();
        String operation = input.get("operation").getAsString();
        if (input.has("option")) {
            input.getAsJsonObject("option").entrySet()
                    .forEach(variable -> result.option.setVariableValue(variable.getKey(), variable.getValue().getAsString()));
        }
        List<DynamicObject> records = new ArrayList<>();
        input.getAsJsonArray("data").forEach(record -> records.add(Json.toDynamicObject(entity, record.getAsJsonObject())));
        result.records = records.toArray(new DynamicObject[0]);

        Class<?> pluginType = Class.forName(input.get("plugin").getAsString());
        HRDataBaseOp op = null;
        List<AbstractValidator> validators = new ArrayList<>();
        try {
            if (HRDataBaseOp.class.isAssignableFrom(pluginType)) {
                op = (HRDataBaseOp) pluginType.getConstructor().newInstance();
                op.setOption(result.option);
                op.onPreparePropertys(new PreparePropertysEventArgs());
                AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs(result.records);
                op.onAddValidators(addValidators);
                validators.addAll(addValidators.getValidators());
            } else {
                validators.add(newValidator(pluginType, input.get("arg")));
            }
            ExtendedDataEntity[] dataEntities = records.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            boolean success = true;
            for (AbstractValidator validator : validators) {
                validator.initialize(entity, operation, result.option, dataEntities);
                validator.validate();
                success &= validator.getValidateResult().isSuccess();
            }
            List<DynamicObject> passed = new ArrayList<>();
            for (ExtendedDataEntity dataEntity : dataEntities) {
                List<String> errors = new ArrayList<>();
                validators.forEach(validator -> errors.addAll(
                        validator.getValidateResult().getMessages().getOrDefault(dataEntity, List.of())));
                result.errors.add(errors);
                if (errors.isEmpty()) {
                    passed.add(dataEntity.getDataEntity());
                }
            }
            if (op != null && success && !passed.isEmpty()) {
                DynamicObject[] passedRecords = passed.toArray(new DynamicObject[0]);
                // Only beginOperationTransaction and afterExecuteOperationTransaction are raised
                // here; the platform's operation service also raises
                // beforeExecuteOperationTransaction before the transaction and
                // endOperationTransaction after it, and calls rollbackOperation when the
                // transaction fails, none of which this runner invokes.
                op.beginOperationTransaction(new BeginOperationTransactionArgs(passedRecords));
                op.afterExecuteOperationTransaction(new AfterOperationArgs(operation, passedRecords));
                result.transactionRan = true;
            }
        } catch (RuntimeException e) {
            result.operationError = String.valueOf(e.getMessage());
        }
        return result;
    }

    /** A validator whose constructor takes a DynamicObject gets the input's arg. */
    private static AbstractValidator newValidator(Class<?> type, JsonElement arg) throws ReflectiveOperationException {
        for (Constructor<?> constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == DynamicObject.class) {
                return (AbstractValidator) constructor.newInstance(arg == null ? null : Json.toDynamicObject("arg", arg.getAsJsonObject()));
            }
        }
        return (AbstractValidator) type.getConstructor().newInstance();
    }
}
