import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * Build step: generates the greenDAO database classes (DaoMaster, DaoSession, Login, Mindistance
 * and their DAOs) into the folder given as the first argument.
 */
public class DaoSchema {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "com.application.liangketuya.entity");
        schema.setDefaultJavaPackageDao("com.application.liangketuya.greendao");
        Entity login = schema.addEntity("Login");
        login.addIdProperty();
        login.addStringProperty("token");
        login.addStringProperty("phone");
        schema.addEntity("Mindistance").addIdProperty();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
