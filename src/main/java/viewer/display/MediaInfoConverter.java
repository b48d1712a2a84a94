package viewer.display;

import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.emapiclient.provider.DataProvider;

import java.net.URL;

/**
 * Loads the media information of a media from the media server: reads its metadata through the data provider and,
 * when the server redirects the media, the metadata at the new address. A shared access token, when given, is added
 * to the query of each metadata request.
 */
class MediaInfoConverter implements ResultConverter<DisplayRequest, MediaInfo>
{
	private final DataProvider dataProvider;
	private final String sasToken;

	MediaInfoConverter(DataProvider dataProvider, String sasToken)
	{
		this.dataProvider = dataProvider;
		this.sasToken = sasToken;
	}

	@Override
	public MediaInfo convert(DisplayRequest source) throws Exception
	{
		MutableMediaInfo target = new MediaInfoImpl(source);
		MediaInfoLoader.RedirectResult redirect = MediaInfoLoader.load(
			dataProvider.readMetadata(withToken(source.getUrl())), dataProvider, target);
		if (redirect.isRedirect())
		{
			MediaInfoLoader.load(dataProvider.readMetadata(withToken(redirect.getUrl())), dataProvider, target);
		}
		return target;
	}

	private URL withToken(URL url) throws Exception
	{
		if (TextUtils.isEmpty(sasToken))
		{
			return url;
		}
		String token = sasToken.startsWith("?") ? sasToken.substring(1) : sasToken;
		String base = url.toExternalForm();
		return new URL(base + UrlParams.queryPrefix(base) + token);
	}
}
