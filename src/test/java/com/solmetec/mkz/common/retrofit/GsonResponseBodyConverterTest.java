package com.solmetec.mkz.common.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.bean.social.FollowResult;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

@RunWith(RobolectricTestRunner.class)
public class GsonResponseBodyConverterTest {

    private static Object convert(Type type, String json) throws Exception {
        Converter<ResponseBody, ?> converter = RetrofitConverters.getFactory(RuntimeEnvironment.getApplication())
                .responseBodyConverter(type, new Annotation[0], null);
        return converter.convert(ResponseBody.create(MediaType.parse("application/json; charset=UTF-8"), json));
    }

    @Test
    public void plainBeansGetTheDataMemberConvertDataBeansTheWholeReply() throws Exception {
        ComicDetail detail = (ComicDetail) convert(ComicDetail.class,
                "{\"code\":\"200\",\"message\":\"ok\",\"data\":{\"comic_id\":\"1001\",\"title\":\"Star Courier\"}}");
        assertEquals("Star Courier", detail.getComicName());

        FollowResult follow = (FollowResult) convert(FollowResult.class,
                "{\"code\":\"200\",\"message\":\"ok\",\"data\":{\"is_follow\":\"1\"}}");
        assertTrue(follow.isSuccess());
        assertTrue(follow.isFollow());
    }

    @Test
    public void aReplyThatCannotBeReadEndsInConvertException() throws Exception {
        for (Object[] bad : new Object[][]{{ComicDetail.class, "[1, 2]"}, {FollowResult.class, "{\"message\":\"no code\"}"}}) {
            try {
                convert((Type) bad[0], (String) bad[1]);
                fail();
            } catch (ConvertException expected) {
            }
        }
    }
}
