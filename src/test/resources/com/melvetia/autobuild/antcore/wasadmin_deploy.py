print 'deploying'
