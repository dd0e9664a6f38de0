/*
 * Holds the fields and defaults shared by tag records, and setUUID writes tag_uuid. insert returns
 * 0, update returns false and setPrimaryKey does nothing; the two selection classes override all
 * three. getTagsCount counts entries not marked deleted.
 */
package com.cyvoria.glucosebuddyfree.data.tag;

import com.cyvoria.glucosebuddyfree.data.BaseDataEntity;
import com.cyvoria.glucosebuddyfree.data.Database;

import java.util.ArrayList;
import java.util.Date;

public class DataTag extends BaseDataEntity {
        public Integer user_id = -1;
        public String tag_uuid = "";
        public String tag_name = "";
        public Date deleted_on;
        public Date updated_on;
        public Date created_on;
        public String time_zone = "";
        public boolean dirty;
        public boolean selected = false;

        @Override
        public void setPrimaryKey(Integer pk) {

        }

        @Override
        public int insert(Database DB) {
                return 0;
        }

        @Override
        public boolean update(Database DB) {
                return false;
        }

        @Override
        public void setUUID(String UUID) {
                tag_uuid = UUID;
        }

        /**
         * Counts tags whose deleted_on is null; for three tags with one deleted, the result is 2.
         * An empty list gives 0, and a null list throws.
         */
        public static Integer getTagsCount( ArrayList<? extends DataTag> tags){
                Integer count = 0;
                for (DataTag t: tags){
                        if (t.deleted_on==null)
                                count=count+1;
                }

                return count;
        }
}
