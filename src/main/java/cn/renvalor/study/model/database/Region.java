/*
 * Region node with a code, name, parent code and a grade from 1 to 3, which the helpers read as
 * province, city and county levels. Only the four fields are stored. Parent and Next are in-memory
 * links, and the helpers walk them to build full names and the province, city and county codes.
 */
package cn.renvalor.study.model.database;

import android.text.TextUtils;

import java.util.List;

@SuppressWarnings({"JavadocReference", "WeakerAccess"})
public class Region {
    /**
     * 编号
     */
    public String Code;
    /**
     * 名称
     */
    public String Name;
    /**
     * ParentCode
     */
    public String ParentCode;
    /**
     * 等级
     */
    public int Grade;

    public Region(String code, String name, String parentCode, int grade) {
        Code = code;
        Name = name;
        ParentCode = parentCode;
        Grade = grade;
    }

    public Region() {
    }

    public String getCode() {
        return this.Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getGrade() {
        return this.Grade;
    }

    public void setGrade(int Grade) {
        this.Grade = Grade;
    }

    public String getParentCode() {
        return this.ParentCode;
    }

    public void setParentCode(String ParentCode) {
        this.ParentCode = ParentCode;
    }

    // This link is not stored, so it must be set by the caller before getFullName or the code
    // helpers can reach higher levels.
    public Region Parent;

    public List<Region> Next;

    // Prepends ancestor names with no separator; for example, county "C" under city "B" under
    // province "A" gives "ABC".
    public String getFullName() {
        String full = Name;
        if (Parent != null) {
            full = Parent.getFullName() + full;
        }
        return full;
    }

    public String getProvCode() {
        if (Grade == 1) {
            return Code;
        }
        if (Grade == 2 && Parent != null) {
            return Parent.Code;
        }
        if (Grade == 3 && Parent != null && Parent.Parent != null) {
            return Parent.Parent.Code;
        }
        // Returns an empty string when the grade is outside 1 to 3 or a needed parent link is
        // missing.
        return "";
    }

    public String getCityCode() {
        if (Grade == 2) {
            return Code;
        }
        if (Grade == 3 && Parent != null) {
            return Parent.Code;
        }
        return "";
    }

    public String getCounCode() {
        if (Grade == 3) {
            return Code;
        }
        return "";
    }

    public String joinCode() {
        // Always three comma-joined parts; for example, a grade 2 city gives "provCode,cityCode,"
        // with an empty county part.
        return TextUtils.join(",", new String[]{getProvCode(), getCityCode(),getCounCode()});
    }

}
