/*
 * Adds relation and resource type codes to ResourceCode and maps them to the screen that opens an
 * item. The integer fields are read as ordinals of the two enums, and out-of-range values fall
 * back to none. startPager first runs the NormalCode check, then resolves a class through
 * getPagerClass. It prefers the relation type's class, falls back to the resource type's, and
 * starts it with the subclass's getExtraArgs.
 */
package cn.renvalor.study.model.service.base;

import cn.renvalor.study.activity.DocumentStudyActivity;
import cn.renvalor.study.activity.VideoPreviewActivity;
import cn.renvalor.study.activity.VideoStudyActivity;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.fragment.examine.ExaminationNotesFragment;
import cn.renvalor.study.fragment.example.ExampleFrameFragment;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupIntroFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.fragment.resource.DetailResourceExampleFragment;
import cn.renvalor.study.fragment.resource.course.DetailResourceCourseFragment;
import cn.renvalor.study.fragment.resource.course.DetailResourceCourseStudyFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentPreviewFragment;

import com.andframe.api.pager.Pager;

public abstract class ResourceType extends ResourceCode {

    public int ResType;
    /**
     * Defaults to resource, whose ordinal is 1, so a RelType left unset counts as a plain
     * resource.
     */
    public int RelType = RelTypeEnum.resource.ordinal();

    /**
     * Codes outside the enum, such as -1 or 5, map to none instead of throwing.
     */
    public RelTypeEnum getRelType() {
        RelTypeEnum[] rtes = RelTypeEnum.values();
        if (RelType < rtes.length && RelType >= 0) {
            return rtes[RelType];
        } else {
            return RelTypeEnum.none;
        }
    }

    public ResTypeEnum getResType() {
        ResTypeEnum[] rtes = ResTypeEnum.values();
        if (ResType < rtes.length && ResType >= 0) {
            return rtes[ResType];
        } else {
            return ResTypeEnum.none;
        }
    }
    
    /**
     * Each is* check also requires RelType resource, so a group or news item with a matching
     * ResType still returns false.
     */
    public boolean isVideo() {
        return ResType == ResTypeEnum.video.ordinal() && RelType == RelTypeEnum.resource.ordinal();
    }

    public boolean isDocument() {
        return ResType == ResTypeEnum.document.ordinal() && RelType == RelTypeEnum.resource.ordinal();
    }

    public boolean isInformation() {
        return ResType == ResTypeEnum.information.ordinal() && RelType == RelTypeEnum.resource.ordinal();
    }

    public boolean isExamination() {
        return ResType == ResTypeEnum.examination.ordinal() && RelType == RelTypeEnum.resource.ordinal();
    }

    public boolean isExample() {
        return ResType == ResTypeEnum.example.ordinal() && RelType == RelTypeEnum.resource.ordinal();
    }

    public boolean isTestPaper() {
        return ResType == ResTypeEnum.papers.ordinal() && RelType == RelTypeEnum.resource.ordinal();
    }
    
    /**
     * Unlike isVideo, this compares only the given code and ignores RelType.
     */
    public static boolean isVideoResource(int resType) {
        return resType == ResTypeEnum.video.ordinal();
    }

    /**
     * A true first flag selects slot 1 (clazzEx or classes[1]); otherwise slot 0 is used. A
     * non-null relation class wins. News with the flag has a null clazzEx and falls to ResType,
     * and resource always falls to ResType. So a resource document gives
     * DetailDocumentPreviewFragment with the flag and DocumentStudyActivity without it. With
     * RelType resource, ResType none, e6 or e7 yields null.
     */
    public Class getPagerClass(boolean... extra) {
        int index = 0;
        if (extra.length > 0 && extra[0]) {
            index = 1;
        }
        RelTypeEnum rte = getRelType();
        Class clazz = index != 0 ? rte.clazzEx : rte.clazz;
        if (clazz != null) {
            return clazz;
        } else {
            return getResType().classes[index];
        }
    }

    public void startPager(Pager pager, boolean... extra) {
        // The NormalCode check runs only for RelType 1, the resource relation, and is skipped when
        // the first flag is true.
        boolean checkNormal = RelType == 1 && (extra.length == 0 || !extra[0]);
        if (checkNormal && showNormalCodeTipIfNeed(pager)) {
            return;
        }
        // Passes extra through only when extra[0] is true, so the second class is resolved then;
        // a false flag resolves as no extra does, so DirectoryPack still opens its preview.
        Class clazz = extra.length > 0 && extra[0] ? getPagerClass(extra) : getPagerClass();
        // A null class, as for unmapped types, shows a toast instead of starting anything.
        if (clazz == null) {
            pager.makeToastShort("未知类型");
        } else {
            pager.startPager(clazz, getExtraArgs());
        }
    }

    /**
     * Subclasses supply the arguments handed to the started pager.
     */
    public abstract Object[] getExtraArgs();

    /**
     * Declaration order gives the RelType integer its meaning, so inserting or reordering
     * constants remaps every stored code.
     */
    public enum RelTypeEnum {
        none,
        resource("资源", null, null),
        group("班组社团",GroupExhibitionFragment.class,GroupIntroFragment.class),
        news("新闻资讯",NewsDetailFragment.class,null),
        ad("原生广告",WebViewFragment.class, null),
        ;
        public final String remark;
        public final Class clazz;
        public final Class clazzEx;

        /**
         * none has no classes, so getPagerClass falls through to ResType for it.
         */
        RelTypeEnum() {
            remark = name();
            clazz = null;
            clazzEx = null;
        }

        RelTypeEnum(String remark, Class clazz, Class clazzEx) {
            this.remark = remark;
            this.clazz = clazz;
            this.clazzEx = clazzEx;
        }
    }

    /**
     * Ordinals here are the ResType codes. e6 and e7 fill ordinals 6 and 7, so information stays
     * at 8 and course at 9.
     */
    public enum ResTypeEnum {
        none,
        video("视频", VideoStudyActivity.class, VideoPreviewActivity.class),
        document("文档", DocumentStudyActivity.class, DetailDocumentPreviewFragment.class),
        example("题集", ExampleFrameFragment.class, DetailResourceExampleFragment.class),
        papers("试卷", ExaminationNotesFragment.class, DetailResourceExampleFragment.class),
        examination("考试", ExaminationNotesFragment.class, DetailResourceExampleFragment.class),
        e6(),
        e7(),
        information("资讯", WebViewFragment.class, WebViewFragment.class),
        course("课程包", DetailResourceCourseStudyFragment.class, DetailResourceCourseFragment.class),
        ;
        public final String remark;
        public final Class[] classes;

        /**
         * A two-slot array of nulls keeps classes[index] in range for constants without screens,
         * and yields null.
         */
        ResTypeEnum() {
            remark = name();
            classes = new Class[2];
        }

        /**
         * Every constant using this constructor passes exactly two classes, which getPagerClass
         * relies on when it reads index 1.
         */
        ResTypeEnum(String remark, Class... classes) {
            this.remark = remark;
            this.classes = classes;
        }
    }
}
